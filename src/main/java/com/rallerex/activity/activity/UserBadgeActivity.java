/*
 * Shows a pull-to-refresh list of one user's badges, whose user id and "is myself" flag arrive as
 * intent extras. onCreate binds the list to an anonymous adapter and asks the server for its
 * timestamp. onPrepared starts a refresh, and onRefreshStarted then fetches the badges. The two
 * replies arrive independently and share state: showUserBadge fills mBadgeList and the timestamp
 * callback sets mCurMillis. The adapter reads both, so each reply redraws the rows.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.model.TimeStampResult;
import com.xiuba.lib.model.UserBadgeResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.listener.OnRefreshListener;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class UserBadgeActivity extends BaseSlideClosableActivity implements
		OnRefreshListener {

	public static final String IS_MYSELF = "is_myself";
	public static final String USER_ID = "user_id";
	/**
	 * Static, so it is shared by every instance, and each onCreate overwrites it.
	 */
	private static boolean mIsMyself;

	private long mUserId;

	private RefreshLoadLayout mRefreshView;

	/**
	 * Backs the adapter, and only showUserBadge refills it.
	 */
	private List<UserBadgeResult.Data> mBadgeList = new ArrayList<UserBadgeResult.Data>();

	/**
	 * Pixel size of each badge picture for a 42dp square.
	 */
	private static final int WIDTH = DisplayUtil.dpToPx(42);
	private static final int HEIGHT = DisplayUtil.dpToPx(42);
	/**
	 * Radix for parsing the server timestamp string.
	 */
	private static final int HEX = 16;

	/**
	 * Server time in milliseconds. 0 means it has not arrived yet, and awarded rows then leave the
	 * remaining-time text empty.
	 */
	private static long mCurMillis = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refresh_load_layout);
		// -1 marks a missing user id, and requestUserBadge sends no request for it (the refresh
		// ends as failed).
		mUserId = getIntent().getLongExtra(USER_ID, -1);
		// Without the extra the flag is true, so the title reads as the user's own badges.
		mIsMyself = getIntent().getBooleanExtra(IS_MYSELF, true);
		if (mIsMyself) {
			mActionBar.setTitle(R.string.my_badge);
		} else {
			mActionBar.setTitle(R.string.other_person_badge);
		}
		initViews();

		/**
		 * 请求服务器端时间戳
		 */
		requestServerTimeStamp();

	}

	@Override
	protected void onPrepared() {
		// Pull gestures later reach the same onRefreshStarted path as this first refresh.
		mRefreshView.startRefresh();
	}

	private void initViews() {
		mRefreshView = (RefreshLoadLayout) findViewById(R.id.refresh_load_layout);
		mRefreshView.setOnRefreshListener(this);
		ListView listView = mRefreshView.getListView();
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(
				R.drawable.my_mount_list_divider));
		listView.setAdapter(mBadgeListAdapter);
	}

	private void requestServerTimeStamp() {
		RequestManager.timeStampRequest().execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult result) {
				TimeStampResult res = (TimeStampResult) result;
				// Skips the update once the activity is no longer alive in ActivityStack.
				if (ActivityStack.getInstance().isAlive(UserBadgeActivity.this)) {
					// server time is hex seconds
					mCurMillis = 1000
							* Long.parseLong(res.getData(), HEX) + 1000L;
					// For data "3e8" (1000 seconds) mCurMillis becomes 1000 * 1000 + 1000 =
					// 1,001,000 ms. Redrawing lets awarded rows replace their empty remaining-time
					// text.
					mBadgeListAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onFailure(BaseResult e) {
			}
		});
	}

	private void requestUserBadge() {
		if (mUserId != -1) {
			ApiRequest.getUserBadges(mUserId).execute(new ResultCallback() {

				@Override
				public void onSuccess(BaseResult result) {
					UserBadgeResult res = (UserBadgeResult) result;
					// Ends the refresh as successful before the alive check, so the spinner stops
					// even if nothing is shown.
					mRefreshView.onRefreshComplete(true);
					if (ActivityStack.getInstance().isAlive(UserBadgeActivity.this)) {
						showUserBadge(res);
					}
				}

				@Override
				public void onFailure(BaseResult result) {
					mRefreshView.onRefreshComplete(false);
				}
			});
		} else {
			mRefreshView.onRefreshComplete(false);
		}
	}

	private void showUserBadge(UserBadgeResult result) {
		// Clearing first makes each refresh replace the rows instead of appending duplicates.
		mBadgeList.clear();
		List<UserBadgeResult.Data> list = result.getDataList();
		for (UserBadgeResult.Data p : list) {
			mBadgeList.add(p);
		}
		mBadgeListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefreshStarted(View view) {
		requestUserBadge();
	}

	private BaseListAdapter mBadgeListAdapter = new BaseListAdapter() {
		@Override
		public int getCount() {
			return mBadgeList.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag; only new rows inflate and bind
			// views.
			if (view == null) {
				view = View.inflate(UserBadgeActivity.this,
						R.layout.layout_badge_item, null);
				holder = new ViewHolder();
				holder.bindViews(view);

				view.setTag(holder);
			}

			UserBadgeResult.Data data = mBadgeList.get(position);
			holder = (ViewHolder) view.getTag();
			boolean isAward = data.ismAward();
			String picUrl;
			// Unawarded badges use the grey picture and awarded ones the normal picture, both
			// falling back to default_img.
			if (!isAward) {
				picUrl = data.getmGreyPic();
				ImageLoader.loadImage(holder.picView, picUrl, WIDTH, HEIGHT,
						R.drawable.default_img);
			} else {
				picUrl = data.getmPicUrl();
				ImageLoader.loadImage(holder.picView, picUrl, WIDTH, HEIGHT,
						R.drawable.default_img);
			}
			holder.nameView.setText(data.getmName());
			holder.descView.setText(data.getmDesc());
			String type = data.getmMedalType();
			// A recycled row may have had this hidden by the last branch, so it is made visible
			// again first.
			holder.expiryView.setVisibility(View.VISIBLE);
			// Type "1" awarded rows show the remaining time and hide the coin line. Unawarded rows
			// show the expiry days and coin progress as sumCost/coins.
			if (type.equals("1")) {
				if (data.ismAward()) {
					// Until the server time arrives the remaining time is left empty.
					holder.expiryView.setText("");
					holder.coinView.setVisibility(View.GONE);
					if (mCurMillis != 0L) {
						String leftTime = getLeftTime(data.getmExpire());
						holder.expiryView.setText(getString(R.string.badge_left_time) + leftTime);
					}
					
					
				} else {
					String expiryDay = data.getmExpiryDay();
					holder.expiryView.setText(getString(R.string.badge_expire_time) + expiryDay + "天)");
					String sumCost = data.getmSumCost();
					String coins = data.getmCoins();
					holder.coinView.setText(getString(R.string.badge_coin_num) + sumCost + "/" + coins);
					holder.coinView.setVisibility(View.VISIBLE);
				}
				
			} else if (type.equals("2")) {
				String expiryDay;
				if (data.ismAward()) {
					holder.expiryView.setText("");
					if (mCurMillis != 0L) {
						String leftTime = getLeftTime(data.getmExpire());
						holder.expiryView.setText(getString(R.string.badge_left_time) + leftTime);
					}
					
				} else {
					expiryDay = data.getmExpiryDay();
					holder.expiryView.setText(getString(R.string.badge_expire_time) + expiryDay + "天)");
				}

				holder.coinView.setVisibility(View.GONE);
			} else {
				// Any other medal type shows neither the expiry nor the coin line.
				holder.expiryView.setVisibility(View.GONE);
				holder.coinView.setVisibility(View.GONE);
			}
			return view;
		}

		final class ViewHolder {
			private ImageView picView;
			private TextView nameView, descView, expiryView, coinView;

			public final void bindViews(View view) {
				picView = (ImageView) view.findViewById(R.id.id_badge_pic);
				nameView = (TextView) view.findViewById(R.id.id_badge_name);
				descView = (TextView) view.findViewById(R.id.id_badge_desc);
				expiryView = (TextView) view.findViewById(R.id.id_expiry_time);
				coinView = (TextView) view.findViewById(R.id.id_coin_num);
			}
		}
	};

	/**
	 * Formats the time from mCurMillis to endTime as days plus leftover hours. Partial hours are
	 * truncated.
	 */
	private String getLeftTime(long endTime) {
		String leftTime = "";
		if (endTime > mCurMillis) {
			
			long leftMillis = endTime - mCurMillis;
			// For 90,000,000 ms left, day is 1 (86,400,000 ms) and the 3,600,000 ms remainder
			// gives hour 1.
			int day = (int) (leftMillis / 86400000L);
			int hour = (int) (leftMillis % 86400000L / 3600000L);
			leftTime = day + "天" + hour + "小时)";
		} else {
			// An expiry at or before the server time yields an empty string, so the row shows only
			// the prefix text.
			leftTime = "";
		}
		return leftTime;
	}

}
