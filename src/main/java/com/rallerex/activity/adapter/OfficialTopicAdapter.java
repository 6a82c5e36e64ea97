/*
 * Draws each topic of the loaded OfficialTopicListResult as a title line and an info line. The
 * info line is the topic_item_info string filled with nickname, month-day time and comment count.
 * Rows are inflated from mListView's context, which is set through ListResultAdapter's
 * constructor.
 */
package com.rallerex.activity.adapter;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.OfficialTopicListResult;

/**
 * Rows of topics: title, then author, time and comment count.
 */
public class OfficialTopicAdapter extends ListResultAdapter<OfficialTopicListResult> {
	public OfficialTopicAdapter(ListView listView) {
		super(listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every field of a reused row is refilled, so no text from an older topic remains.
		View view = convertView != null ? convertView : View.inflate(mListView.getContext(), R.layout.official_topic_item, null);
		OfficialTopicListResult.Data topic = getResult().getDataList().get(position);
		((TextView) view.findViewById(R.id.topic_item_title)).setText(topic.getTitle());
		((TextView) view.findViewById(R.id.topic_item_info)).setText(view.getResources().getString(R.string.topic_item_info,
				topic.getNickName(), DateFormat.format("MM-dd kk:mm", topic.getTimeStamp()), topic.getCommentCount()));
		return view;
	}
}
