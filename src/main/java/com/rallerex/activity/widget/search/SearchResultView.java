package com.rallerex.activity.widget.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rallerex.activity.R;
import com.rallerex.activity.adapter.RoomListAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.model.RoomListResult;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.RequestBuilder;

import java.util.ArrayList;

/** The rooms found by room number or by nickname; only the latest search's answer is shown. */
public class SearchResultView extends RefreshLoadLayout implements OnRefreshListener {
	public enum SearchType {
		ROOM_TYPE, KEY_TYPE
	}

	private final RoomListAdapter mAdapter;
	private Object mKey;
	private SearchType mType;
	/** Counts the searches, so that an older search's late answer is dropped. */
	private int mSearchCount;

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdapter = new RoomListAdapter(context);
		getListView().setAdapter(mAdapter);
		setEmptyText(R.string.search_no_result);
		setOnRefreshListener(this);
	}

	/** Clears the results of the last search. */
	public void reset() {
		mSearchCount++;
		mAdapter.setData(new ArrayList<RoomListResult.Data>());
	}

	/** Searches a room number (Long) or a nickname keyword (String). */
	public void search(Object key, SearchType type) {
		mKey = key;
		mType = type;
		if (isRefreshing()) {
			onRefreshStarted(this);
		} else {
			startRefresh();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		if (mType == null) {
			// pulled before any search
			onRefreshComplete(true);
			return;
		}
		final int search = ++mSearchCount;
		RequestBuilder<RoomListResult> request = mType == SearchType.ROOM_TYPE
				? RequestManager.searchRoom((Long) mKey) : RequestManager.searchKeyword((String) mKey);
		request.execute(new ResultCallback<RoomListResult>() {
			@Override
			public void onSuccess(RoomListResult result) {
				if (search == mSearchCount) {
					mAdapter.setData(result.getDataList());
					onRefreshComplete(true);
				}
			}

			@Override
			public void onFailure(RoomListResult result) {
				if (search == mSearchCount) {
					onRefreshComplete(false);
				}
			}
		});
	}
}
