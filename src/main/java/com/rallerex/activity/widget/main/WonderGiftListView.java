/*
 * Shows the past days' wonder gifts in a pull-to-refresh list backed by mDays. Each refresh asks
 * WonderGiftManager for the history. On success the whole list is replaced and the adapter
 * redrawn; on failure the rows already shown stay. Each row shows the date and the gift's name and
 * picture. When present, it also shows the star's nickname with the count received and the fan's
 * nickname with the count contributed.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.HistoryWonderGiftResult;
import com.xiuba.lib.model.WonderGiftResult;
import com.xiuba.lib.net.WonderGiftManager;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The wonder gifts of the past days: each day's gift, the star that received most of it and that
 * star's top fan.
 */
public class WonderGiftListView extends RefreshLoadLayout implements ActionListener, OnRefreshListener {
	/**
	 * In the shown code it changes only in onSuccess, where it is cleared and refilled in one
	 * step.
	 */
	private final List<WonderGiftResult.Data> mDays = new ArrayList<WonderGiftResult.Data>();
	private final BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mDays.size();
		}

		@Override
		public Object getItem(int position) {
			return mDays.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's position serves as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the row layout only when no row is offered for reuse; every field below is
			// set again, so a reused row keeps nothing from its earlier day.
			View row = convertView != null ? convertView : View.inflate(getContext(), R.layout.layout_wonder_gift_history_item, null);
			// A day without star or fan gets an empty text in that field, not the text left over
			// from the reused row.
			WonderGiftResult.Data day = mDays.get(position);
			((TextView) row.findViewById(R.id.wonder_history_date)).setText(day.getDate());
			((TextView) row.findViewById(R.id.wonder_history_gift)).setText(day.getGift().getName());
			ImageLoader.loadImage((ImageView) row.findViewById(R.id.wonder_history_gift_pic), day.getGift().getPicUrl(), 0, 0,
					R.drawable.default_user_bg);
			((TextView) row.findViewById(R.id.wonder_history_star)).setText(day.getStar() == null ? ""
					: day.getStar().getNickName() + " " + String.format(getContext().getString(R.string.get_gift), day.getStar().getCount()));
			((TextView) row.findViewById(R.id.wonder_history_fan)).setText(day.getFan() == null ? ""
					: day.getFan().getNickName() + " " + String.format(getContext().getString(R.string.contribution_gift_format), day.getFan().getCount()));
			return row;
		}
	};

	public WonderGiftListView(Context context) {
		super(context);
		getListView().setAdapter(mAdapter);
		setOnRefreshListener(this);
		setEmptyText(R.string.no_wonder_gift_history);
	}

	@Override
	public void onAction() {
		// Loads only while nothing is shown; later visits keep the old rows until the user pulls.
		if (mDays.isEmpty()) {
			startRefresh();
			initLoad();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		WonderGiftManager.getInstance().requestHistoryGifts(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult result) {
				// Clears before adding, so repeated refreshes replace the rows rather than append
				// to them.
				mDays.clear();
				mDays.addAll(((HistoryWonderGiftResult) result).getDataList());
				mAdapter.notifyDataSetChanged();
				onRefreshComplete(true);
			}

			@Override
			public void onFailure(BaseResult result) {
				// Leaves mDays untouched, so the earlier rows stay visible after a failed refresh.
				onRefreshComplete(false);
			}
		});
	}
}
