/*
 * Shows a rank list of up to SIZE entries, fetched for mRankType and the current rank id, in a
 * pull-to-refresh list. A tap on an entry opens that user's info popup. setRankId clears the rows
 * and starts a refresh. onRefreshStarted passes the rank id the request was made with on to done,
 * which ends the refresh. If the id changed while the request ran, done calls setRankId again, so
 * the current id gets fetched.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.adapter.FansRankAdapter;
import com.rallerex.activity.widget.RankIdReceiver;
import com.xiuba.lib.api.RankRequests;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.type.RankType;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.widget.UserInfoPopup;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;

/**
 * The stars ranked by the beans they received over the period of the rank id (the day by default).
 */
public class StarRankView extends RefreshLoadLayout implements ActionListener, CompletionListener, RankIdReceiver,
		OnRefreshListener, AdapterView.OnItemClickListener {
	private static final int SIZE = 20;

	/**
	 * Defaults to the star rank; a subclass changes it in its constructor, before any refresh.
	 */
	private RankType mRankType = RankType.RANK_STAR_TOP;
	private int mRankId;
	private FansRankAdapter mAdapter;

	public StarRankView(Context context) {
		super(context);
		mAdapter = new FansRankAdapter(context, getListView());
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(this);
		setOnRefreshListener(this);
		setEmptyText(R.string.no_rank_data);
	}

	public void setRankType(RankType rankType) {
		mRankType = rankType;
	}

	@Override
	public void setRankId(int id) {
		mRankId = id;
		// Clears the old period's rows at once, so they are not shown under the new period while
		// it loads.
		mAdapter.setResult(null);
		mAdapter.notifyDataSetChanged();
		startRefresh();
		initLoad();
	}

	@Override
	public void onAction() {
		// Fetches only when the list is empty, such as the first time the view is shown.
		if (mAdapter.getCount() == 0) {
			startRefresh();
			initLoad();
		}
	}

	@Override
	public void onComplete() {
		startRefresh();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Copied into a final local, so the callback can compare it with mRankId when the answer
		// comes.
		final int rankId = mRankId;
		RankRequests.rank(mRankType, rankId, SIZE).execute(new ResultCallback() {
			@Override
			public void onSuccess(BaseResult result) {
				mAdapter.setResult((RankSpendResult) result);
				mAdapter.notifyDataSetChanged();
				done(rankId);
			}

			@Override
			public void onFailure(BaseResult result) {
				done(rankId);
			}
		});
	}

	/** Ends the refresh; asks again if the rank id changed meanwhile. */
	private void done(int rankId) {
		// Passes true on failure too, so a failed request ends the refresh just like a succeeded
		// one.
		onRefreshComplete(true);
		// Example: a request for id 0 is running when setRankId(1) is called; the answer comes
		// with rankId 0, which differs from 1, so id 1 is requested again.
		if (rankId != mRankId) {
			setRankId(mRankId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on positions past the adapter's rows are ignored.
		if (position < mAdapter.getCount()) {
			new UserInfoPopup(getContext()).show(mAdapter.getResult().getDataList().get(position));
		}
	}
}
