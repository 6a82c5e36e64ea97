/*
 * Pull-to-refresh list showing a monthly or total fan spending ranking for one target. Both
 * constructors style the inner ListView and attach the adapter and listeners. setRankArgs must be
 * called before a refresh, since onRefreshStarted requests the top 10 entries with the stored rank
 * type and target id. Results replace the adapter contents, and tapping a row opens a user-info
 * popup for it.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.adapter.FansRankAdapter;
import com.xiuba.lib.api.RankRequests;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.type.RankType;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.widget.UserInfoPopup;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;

public class FansRankListView extends RefreshLoadLayout implements AdapterView.OnItemClickListener, ActionListener, OnRefreshListener {

	/**
	 * Stays null, and targetId stays 0, until setRankArgs is called.
	 */
	private RankType rankType;  //月榜、总榜
	private long targetId;
	private FansRankAdapter adapter;

	public FansRankListView(Context context) {
		super(context);
		initList();
	}

	public FansRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initList();
	}
	
	private void initList() {
		ListView list = getListView();
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setSelector(R.drawable.xml_pressed_bg);
		list.setDivider(getResources().getDrawable(R.drawable.divider_color));
		list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
		list.setFadingEdgeLength(0);
		list.setVerticalScrollBarEnabled(false);
		list.setFooterDividersEnabled(false);
		setOnRefreshListener(this);
		
		adapter = new FansRankAdapter(getContext(), list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
	@Override
	public final void onAction() {
		// The loading state is shown only for a list with no rows yet, so data already on screen
		// stays visible during a refresh.
		if (adapter.getCount() == 0) {
			showLoading();
		}
	}

	public final void setRankArgs(RankType type, long targetId) {
		this.rankType = type;
		this.targetId = targetId;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the adapter's count are ignored, so getDataList() is only indexed
		// within range.
		if (position < adapter.getCount()) {
			new UserInfoPopup(getContext()).show(
					adapter.getResult().getDataList().get(position));
		}
	}
	@Override
	public void onRefreshStarted(View view) {
		RankRequests.spendRank(rankType, targetId, 10)
		.execute(new ResultCallback() {
			@Override
			public final void onSuccess(BaseResult result) {
				RankSpendResult rankResult = (RankSpendResult) result;
				adapter.setResult(rankResult);
				adapter.notifyDataSetChanged();
				// Completion is reported on both outcomes, so every refresh is finished.
				onRefreshComplete(true);
			}
			@Override
			public final void onFailure(BaseResult result) {
				onRefreshComplete(false);
			}
		});
	}
}
