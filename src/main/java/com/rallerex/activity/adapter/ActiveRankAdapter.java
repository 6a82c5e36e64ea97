/*
 * Adapts an activity rank result to a ListView. Its getData() rows are RankSpendResult.Data
 * entries, drawn by FansRankAdapter.bindRow, so both ranks share one row layout. setResult only
 * swaps the result and does not notify the list.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.xiuba.lib.model.ActiveRankResult;

/**
 * Rows of an activity's rank, drawn like the fans rank's.
 */
public class ActiveRankAdapter extends BaseAdapter {
	private final Context mContext;
	private ActiveRankResult mResult;

	public ActiveRankAdapter(Context context, ListView listView) {
		mContext = context;
	}

	public ActiveRankResult getResult() {
		return mResult;
	}

	public void setResult(ActiveRankResult result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		// A null result or a null data list gives 0 rows, so the list can be shown before any data
		// arrives.
		return mResult == null || mResult.getData() == null ? 0 : mResult.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return mResult.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is passed on so that bindRow can show it as the 1-based place.
		return FansRankAdapter.bindRow(mContext, convertView, position, mResult.getData().get(position));
	}
}
