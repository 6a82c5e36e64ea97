package com.rallerex.activity.activity;

/**
 * A family topic's comments: the same screen as an official topic's (header, comments, comment
 * and reply), from the extras "topic_id" and "topic_title".
 */
public class FamilyCommentsActivity extends OfficialCommentsActivity {
}
