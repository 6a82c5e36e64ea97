package com.rallerex.activity.activity;

import android.os.Bundle;

import com.xiuba.lib.ui.BaseSlideClosableActivity;

/**
 * A family topic's comments, titled with the topic's title (extras "topic_id", "topic_title").
 */
public class FamilyCommentsActivity extends BaseSlideClosableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getIntent().getStringExtra("topic_title"));
	}
}
