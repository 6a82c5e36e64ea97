/*
 * A pull-to-refresh list of one gift ranking, chosen by setRankType, cached under "RankGift_" plus
 * that type. setRankType shows the cached result at once. onAction starts a refresh only when
 * nothing is cached; onComplete also starts one when the cache is more than a minute old.
 * onRefreshStarted sends the request, caches the result and feeds the adapter. LOAD_IMAGE redraws
 * rows, and CLEAR_IMAGE blanks their images. setRankType must be called before the other entry
 * points, since they all read rankType.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.adapter.GiftRankAdapter;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.config.StatConstants;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.model.RankGiftStarResult;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

import java.util.HashMap;

public class GiftRankListView extends RefreshLoadLayout implements ActionListener, CompletionListener, DataChangeListener, OnRefreshListener {

	private ListView listView;

	private GiftRankAdapter adapter;

	/**
	 * Either "gift_week" or another type; it picks both the cache key and the request sent.
	 */
	private String rankType;

	public GiftRankListView(Context context) {
		super(context);
		initView();
	}

	public GiftRankListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		listView = getListView();
		listView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		// 设置ListView的cacheColorHint为透明
		listView.setCacheColorHint(Color.TRANSPARENT);
		// 把ListView的分割线设为半透明黑色并且高度为1
		listView.setDivider(new ColorDrawable(0x19000000));
		listView.setDividerHeight(1);
		// 去除listView的边缘渐变效果
		listView.setFadingEdgeLength(0);
		// 去除listView垂直滚动块
		listView.setVerticalScrollBarEnabled(false);
		setOnRefreshListener(this);
		adapter = new GiftRankAdapter(getContext(), listView);
		listView.setAdapter(adapter);

		// Both image events arrive through onDataChanged.
		DataCenter.getInstance().register(DataEvent.LOAD_IMAGE, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.CLEAR_IMAGE, this, DataKeys.getDefault());
	}

	@Override
	public final void onAction() {
		// A cached result is kept as is, and no request is started.
		if (CacheUtils.getInstance().get("RankGift_" + this.rankType) == null && !isRefreshing()) {
			startRefresh();
		}
	}

	public final void setRankType(String rankType) {
		this.rankType = rankType;
		adapter.setRankType(rankType);
		// Shows the cached ranking, or null when none is cached, until a refresh replaces it.
		adapter.setData((RankGiftStarResult) CacheUtils.getInstance().get("RankGift_" + rankType));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Refreshes when nothing is cached or the entry is stale: saved at 1,000,000 ms, it is
	 * refreshed by calls after 1,060,000 ms.
	 */
	@Override
	public final void onComplete() {
		// 无缓存或缓存超过1分钟时刷新
		if (!isRefreshing()
				&& (CacheUtils.getInstance().get("RankGift_" + this.rankType) == null
						|| CacheUtils.getInstance().getSavedTime("RankGift_" + this.rankType) + 60000L < System.currentTimeMillis())) {
			startRefresh();
		}
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (DataEvent.LOAD_IMAGE.equals(event)) {
			adapter.notifyDataSetChanged();
		} else if (DataEvent.CLEAR_IMAGE.equals(event)) {
			// Walks the direct children, clearing the gift icon and the three top-rank head images
			// found in each.
			for (int i = 0, count = getChildCount(); i < count; i++) {
				ImageView imageView = (ImageView) getChildAt(i).findViewById(R.id.rank_gift_icon);
				if (imageView != null) {
					imageView.setImageDrawable(null);
				}
				View topStar = getChildAt(i).findViewById(R.id.id_rank_1);
				if (topStar != null) {
					((ImageView) topStar.findViewById(R.id.star_rank_head)).setImageDrawable(null);
				}
				topStar = getChildAt(i).findViewById(R.id.id_rank_2);
				if (topStar != null) {
					((ImageView) topStar.findViewById(R.id.star_rank_head)).setImageDrawable(null);
				}
				topStar = getChildAt(i).findViewById(R.id.id_rank_3);
				if (topStar != null) {
					((ImageView) topStar.findViewById(R.id.star_rank_head)).setImageDrawable(null);
				}
			}
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Captured so both callbacks can pass on the request's elapsed milliseconds.
		final long startTime = System.currentTimeMillis();
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public final void onSuccess(BaseResult result) {
				final RankGiftStarResult rankResult = (RankGiftStarResult) result;
				final long endTime = System.currentTimeMillis();
				// 缓存一天
				CacheUtils.getInstance().put("RankGift_" + rankType, rankResult, 86400000L);
				onRefreshComplete(true);
				adapter.setData(rankResult);
				adapter.notifyDataSetChanged();
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put(StatConstants.RankPage.GIFT_RANK.getKey(), "value_succeed");
				// The status map and the elapsed time are passed on here.
				com.umeng.a.c.a(getContext(), "key_rank_page_click", map, endTime - startTime);
			}

			@Override
			public final void onFailure(BaseResult result) {
				final long endTime = System.currentTimeMillis();
				onRefreshComplete(false);
				final HashMap<String, String> map = new HashMap<String, String>();
				map.put(StatConstants.RankPage.GIFT_RANK.getKey(), "value_fail");
				com.umeng.a.c.a(getContext(), "key_rank_page_click", map, endTime - startTime);
			}
		};
		// "gift_week" requests rank/gift_week/10; any other type requests gift_rank/latest.js with
		// the current time as "t", so each request URL differs.
		if (rankType.equals("gift_week")) {
			new RequestBuilder<RankGiftStarResult>(RankGiftStarResult.class, ApiConfig.getBaseUrl(), "rank").appendPath(rankType).appendPath(10)
					.execute(resultCallback);
		} else {
			new RequestBuilder<RankGiftStarResult>(RankGiftStarResult.class, ApiConfig.getBaseUrl(), "gift_rank/latest.js")
					.addParam("t", System.currentTimeMillis()).execute(resultCallback);
		}
	}
}
