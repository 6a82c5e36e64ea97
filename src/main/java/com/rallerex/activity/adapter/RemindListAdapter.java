/*
 * Draws reminder rows with layout_remind_item, using remind_unread as the unread marker, and fills
 * in the replier's nickname, the content and the formatted time. Inflating rows and setting the
 * marker are left to MessageListAdapter.
 */
package com.rallerex.activity.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.RemindListResult;

/**
 * Rows of reminders: who replied, on which topic, and when.
 */
public class RemindListAdapter extends MessageListAdapter<RemindListResult.Data> {

	public RemindListAdapter(ListView list) {
		super(list, R.layout.layout_remind_item, R.id.remind_unread);
	}

	@Override
	protected void bindView(View view, RemindListResult.Data data) {
		((TextView) view.findViewById(R.id.remind_nick_name)).setText(data.getNickName());
		((TextView) view.findViewById(R.id.remind_content)).setText(data.getContent());
		((TextView) view.findViewById(R.id.remind_time)).setText(formatTime(data.getTimeStamp()));
	}
}
