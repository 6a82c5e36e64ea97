/*
 * A pull-to-refresh list of the user's favorite stars, backed by FavStarAdapter, which reloads its
 * own rows. For a logged-in user a refresh calls ActivityRefresher.requestFavStars and ends when
 * REQUEST_FAV_STAR_SUCCESS or REQUEST_FAV_STAR_FAILED arrives in onDataChanged. For guests it ends
 * after 1100 ms. onAction refreshes only an empty list, while onComplete always refreshes. Follow
 * and unfavorite events also close any running refresh and reload rows.
 */
package com.rallerex.activity.widget.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.ListViewUtils;
import com.rallerex.activity.activity.ActionListener;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.adapter.FavStarAdapter;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;

public class MyFavStarListView extends RefreshLoadLayout implements ActionListener, CompletionListener, DataChangeListener, OnRefreshListener {

	private ListView listView;

	private FavStarAdapter adapter;

	public MyFavStarListView(Context context) {
		super(context);
		initView();
	}

	public MyFavStarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		listView = getListView();
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setFadingEdgeLength(0);// 去除listView的边缘渐变效果
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);// 去除listView垂直滚动块
		// The hint view carries the login hint and empty text set just below.
		enableHintView();
		setOnRefreshListener(this);
		setLoginHint(getResources().getString(R.string.no_login_hint));
		setEmptyText(R.string.no_fav);
		adapter = new FavStarAdapter(getContext(), listView);
		listView.setAdapter(adapter);

		DataCenter.getInstance().register(DataEvent.LOAD_IMAGE, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.CLEAR_IMAGE, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.ADD_FOLLOWING_SUCCESS, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.DEL_FAVORITE_STAR, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.REQUEST_FAV_STAR_SUCCESS, this, DataKeys.getDefault());
		DataCenter.getInstance().register(DataEvent.REQUEST_FAV_STAR_FAILED, this, DataKeys.getDefault());
	}

	@Override
	public final void onAction() {
		// the rows cached for the account now logged in (none after a logout) until a refresh
		adapter.reloadData();
		adapter.notifyDataSetChanged();
		// Rows already present are kept, with no request.
		if (adapter.getCount() == 0 && !isRefreshing()) {
			startRefresh();
		}
	}

	@Override
	public final void onComplete() {
		// the rows of the account now logged in (none for a guest) until the refresh ends
		adapter.reloadData();
		adapter.notifyDataSetChanged();
		// Always refreshes, even when rows are already present.
		startRefresh();
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (DataEvent.LOAD_IMAGE.equals(event)) {
			adapter.notifyDataSetChanged();
		} else if (DataEvent.CLEAR_IMAGE.equals(event)) {
			ListViewUtils.clearImages(listView);
		} else if (DataEvent.DEL_FAVORITE_STAR.equals(event) || DataEvent.ADD_FOLLOWING_SUCCESS.equals(event)) {
			// A follow or unfavorite closes any running refresh as successful and reloads the
			// rows.
			onRefreshComplete(true);
			adapter.reloadData();
			adapter.notifyDataSetChanged();
		} else if (DataEvent.REQUEST_FAV_STAR_SUCCESS.equals(event)) {
			onRefreshComplete(true);
			adapter.reloadData();
			adapter.notifyDataSetChanged();
		} else if (DataEvent.REQUEST_FAV_STAR_FAILED.equals(event)) {
			// Failure closes the refresh and leaves the current rows untouched.
			onRefreshComplete(false);
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		if (LoginManager.isLoggedIn()) {
			ActivityRefresher.requestFavStars(getContext());
		} else {
			// Guests have nothing to fetch; the indicator stays up for 1100 ms, then the refresh
			// is closed as successful.
			postDelayed(new Runnable() {
				@Override
				public final void run() {
					onRefreshComplete(true);
				}
			}, 1100);
		}
	}
}
