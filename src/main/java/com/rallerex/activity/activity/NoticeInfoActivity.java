/*
 * Shows one notice from the starting Intent's extras: notice_title and notice_content as plain
 * text, and notice_time (a long) through MessageListAdapter.formatTime, so the time reads as it
 * does in the message rows.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.MessageListAdapter;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

/**
 * One system notice: its title, time and content.
 */
public class NoticeInfoActivity extends BaseSlideClosableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notice_info);
		// A missing notice_time extra gives 0, which formats as the epoch in the device's time
		// zone.
		mActionBar.setTitle(R.string.notice_info);
		((TextView) findViewById(R.id.notice_title)).setText(getIntent().getStringExtra("notice_title"));
		((TextView) findViewById(R.id.notice_time)).setText(MessageListAdapter.formatTime(getIntent().getLongExtra("notice_time", 0)));
		((TextView) findViewById(R.id.notice_content)).setText(getIntent().getStringExtra("notice_content"));
	}
}
