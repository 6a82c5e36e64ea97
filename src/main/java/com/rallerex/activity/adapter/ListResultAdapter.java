/*
 * Holds one ListResult and reports one row per entry of its data list, or 0 while none is set.
 * Subclasses draw the rows using mListView, which the constructor passes to BaseListAdapter.
 */
package com.rallerex.activity.adapter;

import android.widget.ListView;

import com.xiuba.lib.model.ListResult;

/**
 * Rows from a loaded list result, one per item of its list.
 */
public abstract class ListResultAdapter<R extends ListResult<?>> extends BaseListAdapter {
	private R mResult;

	public ListResultAdapter(ListView listView) {
		super(listView);
	}

	public R getResult() {
		return mResult;
	}

	public void setResult(R result) {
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
}
