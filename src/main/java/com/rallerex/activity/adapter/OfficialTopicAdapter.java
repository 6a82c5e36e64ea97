package com.rallerex.activity.adapter;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.OfficialTopicListResult;

/**
 * Rows of topics: title, then author, time and comment count.
 */
public class OfficialTopicAdapter extends BaseAdapter {
	private final ListView mListView;
	private OfficialTopicListResult mResult;

	public OfficialTopicAdapter(ListView listView) {
		mListView = listView;
	}

	public OfficialTopicListResult getResult() {
		return mResult;
	}

	public void setResult(OfficialTopicListResult result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		return mResult == null ? 0 : mResult.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return mResult.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : View.inflate(mListView.getContext(), R.layout.official_topic_item, null);
		OfficialTopicListResult.Data topic = mResult.getDataList().get(position);
		((TextView) view.findViewById(R.id.topic_item_title)).setText(topic.getTitle());
		((TextView) view.findViewById(R.id.topic_item_info)).setText(view.getResources().getString(R.string.topic_item_info,
				topic.getNickName(), DateFormat.format("MM-dd kk:mm", topic.getTimeStamp()), topic.getCommentCount()));
		return view;
	}
}
