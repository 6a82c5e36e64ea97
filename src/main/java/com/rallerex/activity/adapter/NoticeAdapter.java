/*
 * Draws notice rows with layout_notice_item, using its notice_unread view as the unread marker,
 * and fills in the title and formatted time. Inflating rows and setting the marker are left to
 * MessageListAdapter.
 */
package com.rallerex.activity.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.NoticeListResult;

/**
 * Rows of system notices: title and time.
 */
public class NoticeAdapter extends MessageListAdapter<NoticeListResult.Data> {

	public NoticeAdapter(ListView list) {
		super(list, R.layout.layout_notice_item, R.id.notice_unread);
	}

	@Override
	protected void bindView(View view, NoticeListResult.Data data) {
		((TextView) view.findViewById(R.id.notice_title)).setText(data.getTitle());
		((TextView) view.findViewById(R.id.notice_time)).setText(formatTime(data.getTimeStamp()));
	}
}
