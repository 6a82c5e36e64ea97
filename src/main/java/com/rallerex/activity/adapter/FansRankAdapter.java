/*
 * Adapts a RankSpendResult to a ListView, one row per entry of its data list. getView and
 * ActiveRankAdapter both go through the static bindRow, which reuses or inflates the row and fills
 * in the place, nickname, number and picture. setResult only swaps the result and does not notify
 * the list.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.util.ImageLoader;

/**
 * Rows of a ranked list of users: place, picture, nickname and the number ranked by.
 */
public class FansRankAdapter extends BaseAdapter {
	private final Context mContext;
	private RankSpendResult mResult;

	public FansRankAdapter(Context context, ListView listView) {
		mContext = context;
	}

	public RankSpendResult getResult() {
		return mResult;
	}

	public void setResult(RankSpendResult result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		// A null result or a null data list gives 0 rows, so the list can be shown before any data
		// arrives.
		return mResult == null || mResult.getDataList() == null ? 0 : mResult.getDataList().size();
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
		return bindRow(mContext, convertView, position, mResult.getDataList().get(position));
	}

	/** Fills a rank row (a new one if convertView is null) with the user at position. */
	static View bindRow(Context context, View convertView, int position, RankSpendResult.Data user) {
		// Every field is set on each call, so a recycled row keeps nothing from its previous user.
		// The place is position + 1, so position 0 shows "1".
		View row = convertView != null ? convertView : View.inflate(context, R.layout.layout_rank_user_item, null);
		((TextView) row.findViewById(R.id.rank_index)).setText(String.valueOf(position + 1));
		((TextView) row.findViewById(R.id.rank_user_nick)).setText(user.getNickName());
		((TextView) row.findViewById(R.id.rank_user_num)).setText(String.valueOf(user.getNum()));
		ImageLoader.loadImage((ImageView) row.findViewById(R.id.rank_user_pic), user.getPicUrl(), 0, 0, R.drawable.default_user_bg);
		return row;
	}
}
