package com.rallerex.activity.adapter;

import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Base of the list adapters: rows are found by position, so subclasses give the count and views.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	protected ListView mListView;

	public BaseListAdapter() {
	}

	public BaseListAdapter(ListView listView) {
		mListView = listView;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
