/*
 * Coin center screen. Once prepared, it fetches the user's info to show the coin balance with the
 * number coloured, and fetches the recharge records to decide whether the double-award badge
 * shows. It shows the uncompleted mission count, first from the cached mission list and then from
 * MISSION_CHANGE events. It registers with DataCenter in onCreate and unregisters in onDestroy.
 * Each clickable row opens its own screen and logs the click as an analytics event.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.stats.event.CoinEvent;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.model.MissionListResult;
import com.xiuba.lib.model.RechargeRecordListResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.util.network.NetworkState;
import com.xiuba.sdk.request.BaseResult;

/**
 * 金币中心界面活动类
 */
public class StarCoinCenterActivity extends BaseSlideClosableActivity implements View.OnClickListener, DataChangeListener {

	/**
	 * Spinning image shown in place of the balance text while user info is being requested.
	 */
	private ImageView mLoadingView;

	private TextView mRemainingSum;
	
	public static final String IS_INTENT_FROM_USER_INFO = "is_intent_from_user_info";
	public static final String IS_INTENT_FROM_LEFT_MENU = "is_intent_from_left_menu";
	public static final String IS_INTENT_FROM_LIVE_MENU = "is_intent_from_live_menu";

	private static final String STAR_COIN = "star_coin";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_star_coin_center_view);
		initViews();
		// After this call, onDataChanged receives each MISSION_CHANGE payload as a
		// MissionListResult.
		DataCenter.getInstance().register(DataEvent.MISSION_CHANGE, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops DataCenter from calling onDataChanged on a destroyed activity.
		DataCenter.getInstance().unregister(this);
		mLoadingView.clearAnimation();
	}

	@Override
	protected void onPrepared() {
		super.onPrepared();
		requestUpdateUserInfo();
		// Only the success flag and getCount of the reply are read, so page 0 with size 0 is asked
		// for.
		requestRechargeRecordList(0, 0);
		ActivityRefresher.refresh(this);
		
		// The mission list cached under "MissionList" supplies the count shown before any change
		// event arrives.
		MissionListResult missionListResult = (MissionListResult)CacheUtils.getInstance().get("MissionList");
		// With no cached mission list the count shows 0 until the missions arrive (onDataChanged).
		if(missionListResult != null) { 
			((TextView) findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(missionListResult.getData().getUncompletedCount()));
		} else { 
			((TextView) findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(0));
		}
	}

	/** The missions asked for in onPrepared arrived (MISSION_CHANGE): the count shows them. */
	@Override
	public void onDataChanged(DataEvent event, Object data) {
		((TextView) findViewById(R.id.id_coin_mission_count)).setText(String.valueOf(((MissionListResult) data).getData().getUncompletedCount()));
	}

	/**
	 * 初始化界面所有控件
	 */
	private void initViews() {
		mLoadingView = (ImageView) findViewById(R.id.id_coin_loding_img);
		mRemainingSum = (TextView) findViewById(R.id.id_coin_remaining_sum);
		findViewById(R.id.id_coin_mission_item).setOnClickListener(this);
		findViewById(R.id.id_daily_attendance_item).setOnClickListener(this);
		findViewById(R.id.id_upgradevip_item).setOnClickListener(this);
		findViewById(R.id.id_mount_item).setOnClickListener(this);
		findViewById(R.id.id_recharge_record_item).setOnClickListener(this);
		findViewById(R.id.id_cost_record_item).setOnClickListener(this);
		findViewById(R.id.id_receive_gift_record_item).setOnClickListener(this);
		findViewById(R.id.id_recharge_btn).setOnClickListener(this);
	}

	/**
	 * 请求充值记录接口,目的是为了判断是否需要双倍
	 * 
	 * @param pageNumber
	 *            页码
	 * @param pageSize
	 *            每页记录数
	 */
	private void requestRechargeRecordList(int pageNumber, int pageSize) {
		// Without a cached access token no request is made, and the badge keeps the visibility set
		// by the layout.
		if (CacheUtils.getInstance().contains("AccessToken")) {
			ApiRequest.getRechargeRecords((String) CacheUtils.getInstance().get("AccessToken"), pageNumber, pageSize).execute(
					new ResultCallback() {

						@Override
						public void onSuccess(BaseResult result) {
							RechargeRecordListResult recordResult = (RechargeRecordListResult) result;
							// The badge shows only when the server reports success and zero
							// recharge records. Any other result, including a failed request,
							// hides it.
							if (recordResult.isSuccess() && recordResult.getCount() == 0) {
								findViewById(R.id.id_award_double).setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.id_award_double).setVisibility(View.GONE);
							}
						}

						@Override
						public void onFailure(BaseResult result) {
							findViewById(R.id.id_award_double).setVisibility(View.GONE);
						}
					});
		}
	}

	/**
	 * 更新用户信息接口,目的是为了更新金币的显示
	 */
	private void requestUpdateUserInfo() {
		// The spinner starts before the checks because every branch below stops it, including the
		// one with no request.
		loadingAnimation();
		// A request needs both a cached token and a network. If either is missing, the failure
		// text is shown at once.
		if (CacheUtils.getInstance().contains("AccessToken") && NetworkState.isAvailable()) {
			ApiRequest.getUserInfo((String) CacheUtils.getInstance().get("AccessToken")).execute(new ResultCallback() {

				@Override
				public void onSuccess(BaseResult result) {
					UserInfoResult userInfoResult = (UserInfoResult) result;
					stopLoadingAnimation();
					// A missing result, data or finance section is treated like a failed request.
					if (userInfoResult != null && userInfoResult.getData() != null
							&& userInfoResult.getData().getFinance() != null) {
						String content = String.valueOf(userInfoResult.getData().getFinance().getCoinCount());
						String remainingSumText = getString(R.string.star_coin_remaining_sum, content);
						SpannableStringBuilder builder = new SpannableStringBuilder(remainingSumText);

						// The span covers the first place the coin count appears in the formatted
						// text. For a count of 250, it runs three characters from where "250"
						// first occurs.
						int startPosition = remainingSumText.indexOf(content);
						int endPosition = startPosition + content.length();
						ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
								R.color.coin_remaining_sum_color));
						builder.setSpan(span, startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mRemainingSum.setText(builder);
					} else {
						mRemainingSum.setText(getString(R.string.request_coin_failed));
					}
				}

				@Override
				public void onFailure(BaseResult result) {
					stopLoadingAnimation();
					mRemainingSum.setText(getString(R.string.request_coin_failed));
				}
			});
		} else {
			stopLoadingAnimation();
			mRemainingSum.setText(getString(R.string.request_coin_failed));
		}
	}

	/**
	 * 开始加载动画
	 */
	private void loadingAnimation() {
		mLoadingView.setVisibility(View.VISIBLE);
		mRemainingSum.setVisibility(View.INVISIBLE);
		// The rotation is loaded again on each call. stopLoadingAnimation clears it and shows the
		// balance text again.
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.unlimited_anti_rotate);
		mLoadingView.startAnimation(rotateAnimation);
	}

	/**
	 * 结束加载动画
	 */
	private void stopLoadingAnimation() {
		mLoadingView.setVisibility(View.INVISIBLE);
		mRemainingSum.setVisibility(View.VISIBLE);
		mLoadingView.clearAnimation();
	}

	@Override
	public void onClick(View v) {
		// Each case opens a screen and logs the click under the same event key, told apart by its
		// CoinEvent label.
		switch (v.getId()) {
		/**
		 * 金币任务界面
		 */
		case R.id.id_coin_mission_item:
			Intent missionIntent = new Intent(this, CoinMissionActivity.class);
			// The mission row and the daily attendance row open the same activity. They differ
			// only by the page index passed: 1 here and 0 below.
			missionIntent.putExtra("free_coin_page_index", 1);
			startActivity(missionIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.AWARD_MISSION.getLabel());
			break;
		/**
		 * 每日签到界面
		 */
		case R.id.id_daily_attendance_item:
			Intent dailyIntent = new Intent(this, CoinMissionActivity.class);
			dailyIntent.putExtra("free_coin_page_index", 0);
			startActivity(dailyIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.DAILY_ATTENDANCE.getLabel());
			break;
		/**
		 * vip升级界面
		 */
		case R.id.id_upgradevip_item:
			Intent vipIntent = new Intent(this, UpgradeVipActivity.class);
			startActivity(vipIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.UPGRAD_VIP.getLabel());
			break;
		/**
		 * 坐骑商城界面
		 */
		case R.id.id_mount_item:
			Intent mountIntent = new Intent(this, MountMallActivity.class);
			startActivity(mountIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.MOUNT_MALL.getLabel());
			break;
		/**
		 * 充值记录界面
		 */
		case R.id.id_recharge_record_item:
			Intent rechargeIntent = new Intent(this, RechargeListActivity.class);
			startActivity(rechargeIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.RECHARGE_RECORD.getLabel());
			break;
		/**
		 * 送礼记录界面
		 */
		case R.id.id_cost_record_item:
			Intent costIntent = new Intent(this, SendGiftRecordActivity.class);
			startActivity(costIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.COST_RECORD.getLabel());
			break;
		/**
		 * 收礼记录界面
		 */
		case R.id.id_receive_gift_record_item:
			Intent receiveIntent = new Intent(this, ReceiveGiftRecordActivity.class);
			startActivity(receiveIntent);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.RECEIVE_GIFT_RECORD.getLabel());
			break;
		/**
		 * 充值界面
		 */
		case R.id.id_recharge_btn:
			// Recharging goes through RechargeLauncher instead of a direct intent.
			RechargeLauncher.launch(this);
			com.umeng.a.c.b(this, "key_star_coin_center_item_click", CoinEvent.RECHARGE.getLabel());
			break;
		default:
			break;
		}
	}

}
