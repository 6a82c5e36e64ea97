/*
 * Shows one page of rooms of a list type in a pull-to-refresh list. Every refresh lands in
 * onRefreshStarted, whether the user pulls or onAction or onComplete starts it. It requests page 1
 * with PAGE_SIZE rooms for the current mListType, formats the result's counts and hands the rooms
 * to the adapter. It then ends the refresh as succeeded or failed.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.view.View;

import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.adapter.RoomListAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.constants.type.RoomListType;
import com.xiuba.lib.model.RoomListResult;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.util.CountFormatter;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

/** The rooms of one list (all, recommended, star rank), refreshed from the server. */
public class RoomListView extends RefreshLoadLayout implements ActionListener, CompletionListener, OnRefreshListener {
	private static final int PAGE_SIZE = 50;

	private RoomListType mListType = RoomListType.ALL;
	private final RoomListAdapter mAdapter;

	public RoomListView(Context context) {
		super(context);
		mAdapter = new RoomListAdapter(context);
		getListView().setAdapter(mAdapter);
		setOnRefreshListener(this);
		enableHintView();
	}

	/** A list of the type of that ordinal. */
	public RoomListView(Context context, byte type) {
		this(context);
		// type is used as an enum ordinal, so a value outside the enum's range, negative included,
		// throws ArrayIndexOutOfBoundsException.
		mListType = RoomListType.values()[type];
	}

	/**
	 * Only the next refresh uses the new type; the rooms already shown stay until then.
	 */
	public void setListType(RoomListType type) {
		mListType = type;
	}

	@Override
	public void onAction() {
		// Loads only when nothing is shown and no refresh is running, so coming back to the list
		// does not fetch again.
		if (mAdapter.getCount() == 0 && !isRefreshing()) {
			startRefresh();
		}
	}

	@Override
	public void onComplete() {
		// Always fetches again, unlike onAction.
		startRefresh();
	}

	@Override
	public void onRefreshStarted(View view) {
		RequestManager.requestRoomList(mListType, 1, PAGE_SIZE).execute(new ResultCallback<RoomListResult>() {
			@Override
			public void onSuccess(RoomListResult result) {
				CountFormatter.format(result);
				mAdapter.setData(result.getDataList());
				onRefreshComplete(true);
			}

			@Override
			public void onFailure(RoomListResult result) {
				onRefreshComplete(false);
			}
		});
	}
}
