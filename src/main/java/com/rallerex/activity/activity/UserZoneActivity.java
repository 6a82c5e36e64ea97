/*
 * Shows and edits the profile of the user held by UserInfoHolder: nickname, id, wealth rank,
 * gender, constellation, location, avatar, VIP state, coin and bean balances with level progress,
 * owned mounts and badges. Each onResume re-reads that user into mUserInfoResult, fills the views,
 * and starts async mount and badge requests that redraw their rows when they return. An edit
 * changes mUserInfoResult in place, saves the previous value in a field, and passes the object to
 * ActivityRefresher.uploadUserInfo with a MODIFY_* code. The DataCenter listener gets that code
 * back and either caches the object or restores the saved value. Avatar uploads run on a worker
 * thread and report through mMessageHandler.
 */
package com.rallerex.activity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.PhotoAttacher;
import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.config.type.PrivilegeType;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.Finance;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.MyMountResult;
import com.xiuba.lib.model.UserBadgeResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.LevelConstants;
import com.xiuba.lib.util.RechargeLauncher;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.CustomProgressBar;
import com.xiuba.lib.widget.city.CityPickerDialog;
import com.xiuba.lib.widget.picker.ValuePickerDialog;
import com.xiuba.lib.widget.picker.ValuePickerListener;
import com.xiuba.sdk.http.HttpUploader;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息
 *
 */
public class UserZoneActivity extends BaseSlideClosableActivity implements View.OnClickListener,
		PhotoAttacher.PhotoSelectListener, DataChangeListener, ValuePickerListener<Object> {

	/** 修改头像 */
	private static final int MODIFY_HEAD_PORTRAIT = 4;
	/** 修改性别 */
	private static final int MODIFY_GENDER = 5;
	/** 修改地址 */
	private static final int MODIFY_LOCATION = 6;
	/** 修改星座 */
	private static final int MODIFY_CONSTELLATION = 7;

	/**
	 * Intent extra key that carries the bean count, as displayed text, to ExchangeActivity from
	 * both the bean count and exchange buttons.
	 */
	private static final String USER_BEAN_COUNT = "bean_count";
	/**
	 * Name handed to PhotoAttacher when it is built in onCreate.
	 */
	private static final String PHOTO_DISPLAY_NAME = "user_head_portrait_beauty";
	/** 上传头像成功的消息 */
	private static final int MSG_UPLOAD_AVATAR_SUCCESS = 1;
	/** 上传头像失败的消息 */
	private static final int MSG_UPLOAD_AVATAR_FAILURE = 2;
	/** 最大显示数 */
	private static final int SHOW_MAX_COUNT = 9;
	/** 向左侧的外边距 */
	private static final int MARGIN_LEFT = 10;
	/** 图片宽 */
	private static final int IMAGE_WIDTH = 20;

	/** 个人信息 */
	private UserInfoResult mUserInfoResult;
	/** 坐骑列表 */
	private List<String> mMountList = new ArrayList<String>();

	/**
	 * Built in onCreate; onClick, onActivityResult and onResume all call it, so it must exist
	 * before any of them run.
	 */
	private PhotoAttacher mTakePhotoAttacher;
	private ImageView mPhotoImageView;

	/**
	 * Held so onValueSelected can tell which picker fired by comparing references; each open of
	 * the picker replaces it with a new instance.
	 */
	private ValuePickerDialog<Object> mConstellationDialog;
	/**
	 * Compared by reference in onValueSelected in the same way as the constellation dialog.
	 */
	private ValuePickerDialog<Object> mGenderDialog;
	/**
	 * Loaded from resources in onCreate; the stored sex value is an index into this array.
	 */
	private String[] mGenders;
	/**
	 * Loaded in onCreate; the stored constellation value is an index into this array.
	 */
	private String[] mConstellations;
	/**
	 * Picture URL from before the last successful avatar upload; a MODIFY_HEAD_PORTRAIT failure
	 * puts it back unless it is empty.
	 */
	private String mHeadUrl;
	/**
	 * Sex index from before the latest gender edit; a MODIFY_GENDER failure restores it.
	 */
	private int mGenderIndex;
	/**
	 * Location from before the latest location edit; a MODIFY_LOCATION failure restores it unless
	 * it is empty.
	 */
	private String mCity;
	/**
	 * Constellation index from before the latest edit; a MODIFY_CONSTELLATION failure restores it.
	 */
	private int mConstellationIndex;

	/**
	 * 进入我的家族
	 * 
	 * @return void
	 */
	private void enterMyFamily() {
		// Family data comes only from the cache key "my_family"; when that entry or its data is
		// null, tapping the family row does nothing.
		FamilyInfoResult familyResult = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
		if (familyResult != null && familyResult.getData() != null) {
			final FamilyInfoResult.Data familyBean = familyResult.getData();

			Intent intent = new Intent(this, FamilyDetailsActivity.class);
			intent.putExtra("family_id", familyBean.getId());
			intent.putExtra("family_notice", familyBean.getFamilyNotice());
			intent.putExtra("family_name", familyBean.getFamilyName());
			intent.putExtra("family_leader_nick", familyBean.getBigLeader().getNickName());
			intent.putExtra("family_create_date", familyBean.getTimeStamp());
			intent.putExtra("family_rank_support", familyBean.getRankSupport()); //支持
			intent.putExtra("family_rank_cost", familyBean.getRankCost()); //消费
			intent.putExtra("family_rank_total", familyBean.getRankCount()); //总排名
			intent.putExtra("family_star_count", familyBean.getStarCount());
			intent.putExtra("family_member_count", familyBean.getMemberCount());
			intent.putExtra("family_badge_name", familyBean.getBadgeName());
			startActivity(intent);
		}
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		mActionBar.setTitle("个人信息");
		mPhotoImageView = (ImageView) findViewById(R.id.id_userinfo_portrait);

		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.id_recharge_textview).setOnClickListener(this);
		findViewById(R.id.id_exchange_textview).setOnClickListener(this);
		findViewById(R.id.id_renew_textview).setOnClickListener(this);
		findViewById(R.id.layout_portrait).setOnClickListener(this);
		findViewById(R.id.id_coin_count_textview).setOnClickListener(this);
		findViewById(R.id.id_bean_count_textview).setOnClickListener(this);
		findViewById(R.id.layout_gender_view).setOnClickListener(this);
		findViewById(R.id.layout_location_view).setOnClickListener(this);
		findViewById(R.id.layout_constellation_view).setOnClickListener(this);
		findViewById(R.id.layout_family).setOnClickListener(this);
		findViewById(R.id.id_user_info_more_mount).setOnClickListener(this);
		

		// Reads UserInfoHolder directly because initViews runs in onCreate, before updateData has
		// set mUserInfoResult; the star level block shows only for the STAR privilege type.
		View view = findViewById(R.id.star_level_menu);
		if (UserInfoHolder.getUserInfo().getData().getPrivType() == PrivilegeType.STAR) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求我的勋章
	 */
	private void requestMyBadge() {
		// Needs mUserInfoResult, so it runs only from updateData after the null check; a failure
		// leaves the badge row as it was.
		ApiRequest.getUserBadges(mUserInfoResult.getData().getId()).execute(new ResultCallback() {

			@Override
			public void onFailure(BaseResult result) {
			}

			@Override
			public void onSuccess(BaseResult result) {
				showMyBadge(((UserBadgeResult) result).getDataList());
			}
		});
	}

	/**
	 * 请求我的坐骑
	 */
	private void requestMyMount() {
		// Fetches the owned mounts as a map keyed by mount id, then turns the ids into picture
		// URLs through the cached mall list.
		MyMountApi.requestMyMount((String) CacheUtils.getInstance().get("AccessToken")).execute(new ResultCallback() {

			@Override
			public void onSuccess(BaseResult result) {
				MyMountResult mountResult = (MyMountResult) result;
				// The callback can arrive after the screen has gone, so views are touched only
				// while ActivityStack still reports this activity alive.
				if (ActivityStack.getInstance().isAlive(UserZoneActivity.this)) {
					// Cleared before refilling so repeated onResume calls do not stack duplicate
					// entries.
					mMountList.clear();
					HashMap<String, Long> ownedCars = mountResult.getData().getCars();
					if (ownedCars != null) {
						// Picture URLs come from the cached "MountMall" list, which the start
						// loads (ActivityRefresher.initGoodsList).
						if (CacheUtils.getInstance().contains("MountMall")) {
							MountListResult tempMountListResult = (MountListResult) CacheUtils.getInstance().get("MountMall");
							for (MountListResult.MountItem item : tempMountListResult.getDataList()) {
								// Owned keys are strings, so the numeric item id is turned into
								// text for the lookup; an item with id 12 matches key "12". Owned
								// ids missing from the mall list get no picture.
								if (ownedCars.containsKey(item.getId() + "")) {
									mMountList.add(item.getPicUrl());
								}
							}
						}
					}
					// Runs even when nothing matched, so an empty list still redraws the row with
					// its empty text.
					showUserMount();
				}
			}

			@Override
			public void onFailure(BaseResult result) {
				if (ActivityStack.getInstance().isAlive(UserZoneActivity.this)) {
					ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Gets the picked photo stream from onSuccess and uploads it on a new thread so the network
	 * call stays off the UI thread.
	 */
	private void requestUploadAvatar(final InputStream stream) {
		new Thread() {
			public void run() {
				// The access token from the cache is appended to the upload path.
				HttpUploader.UploadResponse response = HttpUploader.upload(ApiConfig.getBaseUrl() + "/user/android_pic/"
						+ CacheUtils.getInstance().get("AccessToken"), stream);
				try {
					if (response != null) {
						String content = StringUtil.readString(response.getBody());
						JSONObject resultObject = new JSONObject(content);
						// Success needs code 1 plus a data field, and the pic_url inside data
						// rides in msg.obj. A null response, any other code, missing data or a
						// parse exception falls through to the failure message.
						if (resultObject.optInt("code") == 1) {
							if (resultObject.opt("data") != null) {
								// Posting through the handler moves the result onto the main
								// thread, where views may be changed.
								mMessageHandler.sendMessage(Message.obtain(mMessageHandler, MSG_UPLOAD_AVATAR_SUCCESS, resultObject
										.optJSONObject("data").opt("pic_url")));
								return;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on every path where the success branch did not return.
				mMessageHandler.sendEmptyMessage(MSG_UPLOAD_AVATAR_FAILURE);
			};
		}.start();
	}

	/**
	 * A negative or too-large constellation index shows entry 0 instead of throwing
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setConstellationText(int index) {
		// 难道不应该在存入缓存之前就处理了吗
		if (index < 0 || index >= mConstellations.length) {
			index = 0;
		}
		((TextView) findViewById(R.id.id_constellation_textview)).setText(mConstellations[index]);
	}

	private void setGenderText(int index) {
		// Negative values and values at or past the array length show entry 0; with three genders,
		// 1 and 2 show their own entries and 3 shows entry 0.
		if (index <= 0 || index >= mGenders.length) {
			index = 0;
		}
		((TextView) findViewById(R.id.id_gender_textview)).setText(mGenders[index]);
	}

	private void setLocationText(String location) {
		// An empty or missing location shows the default location string instead of a blank field.
		if (StringUtil.isEmpty(location)) {
			location = getResources().getString(R.string.default_location);
		}
		((TextView) findViewById(R.id.id_location_textview)).setText(location);
	}

	/**
	 * 设置基本信息
	 * 
	 * @return void
	 */
	private void setUserBaseInfo() {
		((TextView) findViewById(R.id.id_nickname_textview)).setText(mUserInfoResult.getData().getNickName());
		((TextView) findViewById(R.id.id_user_id_textview)).setText(String.valueOf(mUserInfoResult.getData().getId()));

		// The rank is a string: "-1" shows the out-of-ten-thousand text, any other non-null value
		// is parsed as an integer into the rank text, and null leaves the rank view unchanged.
		if (mUserInfoResult.getData().getmRank() != null && !mUserInfoResult.getData().getmRank().equals("-1")) {
			((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.user_zone_wealth_rank,
					Integer.parseInt(mUserInfoResult.getData().getmRank())));
			findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);

		} else if (mUserInfoResult.getData().getmRank() != null && mUserInfoResult.getData().getmRank().equals("-1")) {
			((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.rank_out_of_ten_thousand));
			findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);
		}
		
		// Sex and constellation are stored as indices, so they are turned into text through the
		// resource arrays.
		setGenderText(mUserInfoResult.getData().getSex());
		setConstellationText(mUserInfoResult.getData().getConstellation());
		setLocationText(mUserInfoResult.getData().getLocation());

		// The avatar is drawn 48dp square with the default user image while loading.
		ImageLoader.loadImage(((ImageView) findViewById(R.id.id_userinfo_portrait)), mUserInfoResult.getData().getPicUrl(),
				DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48), R.drawable.default_user_bg);
	}

	/**
	 * 礼物升级进度和明星，财富值进度和土豪升级显示
	 * 
	 * @return void
	 */
	private void showFinanceProgress(long beanCount, long coinCount) {

		/** --------明星等级进度条-------- */
		// 收豆总计
		LevelCalculator.LevelInfo infoBeanLevel = LevelCalculator.getStarLevelInfo(beanCount);
		// 进度文字
		((TextView) findViewById(R.id.id_user_level_text_view)).setText("距下一级还需获赠"
				+ (infoBeanLevel.getNextLevelValue() - infoBeanLevel.getCurrentValue()) + "银币");
		((TextView) findViewById(R.id.id_user_level_text_view)).setText("距下一级还需获赠"
				+ (infoBeanLevel.getNextLevelValue() - infoBeanLevel.getCurrentValue()) + "银豆");
		// 进度条
		((CustomProgressBar) findViewById(R.id.id_user_level_progressbar)).setBarDrawable(getBaseContext().getResources().getDrawable(
				R.drawable.img_user_info_progress_bar));
		// Stays 0 when the current value is 0, so a user with no beans shows an empty bar.
		float starProgress = 0;
		if (infoBeanLevel.getCurrentValue() > 0) {
			// Share of the way to the next level in whole percent, then scaled to 0..1; with next
			// 1000 and current 250, 100*750/1000 = 75, 100 - 75 = 25, giving 0.25.
			starProgress = (100 - 100 * (infoBeanLevel.getNextLevelValue() - infoBeanLevel.getCurrentValue())
					/ infoBeanLevel.getNextLevelValue()) / 100.0f;
			// Caps the bar at full when the current value reaches or passes the next level value.
			starProgress = Math.min(1f, starProgress);
		}
		((CustomProgressBar) findViewById(R.id.id_user_level_progressbar)).setBarProgress(starProgress);

		// 左侧图标
		if (infoBeanLevel.getLevel() < LevelConstants.LevelType.STAR_LEVEL.getLevelCount()) {
			((ImageView) findViewById(R.id.id_star_level_gif_icon)).setImageResource(LevelCalculator
					.getStarLevelIcon((int) infoBeanLevel.getLevel()));
		}

		/*** ========= 财富进度显示 ============*/

		LevelCalculator.LevelInfo infoWealthLevel = LevelCalculator.calculate(coinCount);
		// 进度文字
		((TextView) findViewById(R.id.id_wealth_level_text_view))
				.setText("距下一级只需消费" + (infoWealthLevel.getNextLevelValue() - infoWealthLevel.getCurrentValue()) + "金币");
		// 进度条
		((CustomProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setBarDrawable(getBaseContext().getResources().getDrawable(
				R.drawable.img_user_info_progress_bar));
		// Same formula as the star bar; with next 400 and current 300, 100*100/400 = 25, 100 - 25
		// = 75, giving 0.75.
		float curProgress = 0;
		if (infoWealthLevel.getCurrentValue() > 0) {
			curProgress = (100 - 100 * (infoWealthLevel.getNextLevelValue() - infoWealthLevel.getCurrentValue())
					/ infoWealthLevel.getNextLevelValue()) / 100.0f;
			curProgress = Math.min(1f, curProgress);
		}
		((CustomProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setBarProgress(curProgress);

		// 左侧图标
		if (infoWealthLevel.getLevel() < LevelConstants.LevelType.USER_LEVEL.getLevelCount()) {
			((ImageView) findViewById(R.id.id_wealth_level_icon)).setImageResource(LevelCalculator
					.getUserLevelIcon((int) infoWealthLevel.getLevel()));
		}
	}

	/**
	 * Builds a new picker with this activity as its listener and keeps the reference that
	 * onValueSelected checks.
	 */
	private void showModifyConstellationDialog() {
		mConstellationDialog = new ValuePickerDialog<Object>(this, this);
		mConstellationDialog.getPicker().clearValues();
		mConstellationDialog.setPickerTitle(R.string.constellation);
		mConstellationDialog.getPicker().setValues(mConstellations);
		mConstellationDialog.show();
	}

	/**
	 * Same pattern as the constellation picker, filled with the gender strings.
	 */
	private void showModifyGenderDialog() {
		mGenderDialog = new ValuePickerDialog<Object>(this, this);
		mGenderDialog.getPicker().clearValues();
		mGenderDialog.setPickerTitle(R.string.gender);
		mGenderDialog.getPicker().setValues(mGenders);
		mGenderDialog.show();
	}

	private void showModifyLocationDialog() {
		// A new location is sent only when it differs from the current one, and the old value is
		// saved in mCity before it is replaced so a failed upload can roll it back.
		CityPickerDialog dialog = new CityPickerDialog(this, new CityPickerDialog.LocationSelectListener() {
			@Override
			public void onLocationSelected(String province, String city) {
				// Joins the parts as "province-city", so province A and city B give "A-B";
				// String.valueOf and append turn a null part into the text "null".
				String location = new StringBuilder(String.valueOf(province)).append("-").append(city).toString();
				if (!location.equals(mUserInfoResult.getData().getLocation())) {
					mCity = mUserInfoResult.getData().getLocation();
					mUserInfoResult.getData().setLocation(location);
					((TextView) findViewById(R.id.id_location_textview)).setText(location);
					ActivityRefresher.uploadUserInfo(mUserInfoResult, MODIFY_LOCATION);
				}
			}
		});

		dialog.show();
	}

	/**
	 * 显示我的勋章的信息
	 */
	private void showMyBadge(List<UserBadgeResult.Data> badgeList) {
		// Shows at most SHOW_MAX_COUNT (9) badges, each 20dp square with a 10dp left margin;
		// awarded badges use their small picture and the rest their grey one.
		int margin = DisplayUtil.dpToPx(MARGIN_LEFT);
		int size = DisplayUtil.dpToPx(IMAGE_WIDTH);
		int listSize = Math.min(badgeList.size(), SHOW_MAX_COUNT);
		((TableRow) findViewById(R.id.id_user_info_badge_row)).removeAllViews();
		TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
		for (int i = 0; i < listSize; i++) {
			ImageView image = new ImageView(this);
			if (badgeList.get(i).ismAward()) {
				ImageLoader.loadImage(image, badgeList.get(i).getmSmallPic(), size, size, R.drawable.default_badge_img);
			} else {
				ImageLoader.loadImage(image, badgeList.get(i).getmGreyPic(), size, size, R.drawable.default_badge_img);
			}
			image.invalidate();
			params.setMargins(margin, 0, 0, 0);
			((TableRow) findViewById(R.id.id_user_info_badge_row)).addView(image, params);
		}
	}

	/**
	 * show user finance
	 * 
	 * @return void
	 */
	private void showUserFinance() {
		// A null finance shows zero balances and empty progress bars.
		Finance f = mUserInfoResult.getData().getFinance();

		final TextView textVipTitle = (TextView) findViewById(R.id.id_vip_title);
		final TextView textVipMsg = (TextView) findViewById(R.id.id_vip_msg);
		final TextView textVipBtn = (TextView) findViewById(R.id.id_renew_textview);

		// Without VIP the button reads upgrade and the message is blank; any VIP type shows its
		// title, the renew text and the days left.
		if (mUserInfoResult.getData().getVipType() == VipType.NONE) {	
			textVipTitle.setText(R.string.none_vip);
			textVipBtn.setText(R.string.upgrade);
			textVipMsg.setText("");
		} else {
			if (mUserInfoResult.getData().getVipType() == VipType.SUPER_VIP) {
				textVipTitle.setText(getBaseContext().getString(R.string.super_vip));
			} else if (mUserInfoResult.getData().getVipType() == VipType.COMMON_VIP) {
				textVipTitle.setText(getBaseContext().getString(R.string.normal_vip));
			} else if (mUserInfoResult.getData().getVipType() == VipType.TRIAL_VIP) {
				textVipTitle.setText(getBaseContext().getString(R.string.trial_vip));
			}
			textVipBtn.setText(R.string.renewals);
			// Whole days until expiry plus one, with expiry in epoch milliseconds: 36 hours away
			// gives 36/24 = 1, plus 1 = 2; 1 hour away gives 1; 30 hours past gives -1 (division
			// truncates toward zero), plus 1 = 0.
			String deadline = ((mUserInfoResult.getData().getVipExpires() - System.currentTimeMillis()) / (24 * 60 * 60 * 1000L) + 1) + "";
			textVipMsg.setText(deadline + getBaseContext().getString(R.string.vip_deadline));
		}

		if (f != null) {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText(String.valueOf(f.getCoinCount()));
			((TextView) findViewById(R.id.id_bean_count_textview)).setText(String.valueOf(f.getBeanCount()));
			// The bars use lifetime totals (beans received, coins spent), not the balances shown
			// above.
			showFinanceProgress(f.getBeanCountTotal(), f.getCoinSpendTotal());
		} else {
			((TextView) findViewById(R.id.id_coin_count_textview)).setText("0");
			((TextView) findViewById(R.id.id_bean_count_textview)).setText("0");
			showFinanceProgress(0, 0);
		}
	}

	/**
	 * show user mount
	 * 
	 * @return void
	 */
	private void showUserMount() {
		// Icon side = (screen width - 200dp) / 4; at 1080px wide and 3x density, (1080 - 600) >> 2
		// = 120px.
		int screenWidth = DisplayUtil.getScreenWidth();
		int margin = DisplayUtil.dpToPx(200);
		int size = (screenWidth - margin) >> 2;
		// Shows at most SHOW_MAX_COUNT >> 1 = 4 mounts.
		final int listSize = Math.min(mMountList.size(), SHOW_MAX_COUNT >> 1);
		TableRow.LayoutParams params = new TableRow.LayoutParams(size, size);
		((TableRow) findViewById(R.id.id_user_info_Motoring_row)).removeAllViews();
		for (int i = 0; i < listSize; i++) {
			ImageView image = new ImageView(this);
			ImageLoader.loadImage(image, mMountList.get(i), size, size, R.drawable.default_img);
			image.invalidate();
			params.setMargins(0, 0, MARGIN_LEFT, 0);
			((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(image, params);
		}

		// An empty list gets a text saying there is no mount in place of icons.
		if (mMountList.size() == 0) {
			screenWidth = DisplayUtil.getScreenWidth();
			margin = DisplayUtil.dpToPx(170);
			TableRow.LayoutParams params2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.MATCH_PARENT);
			TextView emptyText = new TextView(this);
			emptyText.setText(R.string.no_mount);
			((TableRow) findViewById(R.id.id_user_info_Motoring_row)).addView(emptyText, params2);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @return void
	 */
	private void updateData() {
		// Re-read on every resume so the screen shows the holder's current object; null shows a
		// failure toast and leaves the views unchanged.
		mUserInfoResult = UserInfoHolder.getUserInfo();
		if (mUserInfoResult != null) {
			setUserBaseInfo();
			showUserFinance();
			requestMyMount();
			requestMyBadge();
		} else {
			ToastUtils.show(R.string.request_user_info_failed, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Built with the no-argument constructor during activity construction, so it runs messages on
	 * the main thread. On success it saves the old URL in mHeadUrl, applies the new one, redraws
	 * the avatar, then calls uploadUserInfo with MODIFY_HEAD_PORTRAIT.
	 */
	private final Handler mMessageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (ActivityStack.getInstance().isAlive(UserZoneActivity.this)) {
				if (msg.what == MSG_UPLOAD_AVATAR_SUCCESS) {
					ToastUtils.show(R.string.upload_portrait_success_tip, Toast.LENGTH_SHORT);
					mHeadUrl = mUserInfoResult.getData().getPicUrl();
					mUserInfoResult.getData().setPicUrl((String) msg.obj);
					ImageLoader.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(),
							DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48), R.drawable.default_user_bg);
					ActivityRefresher.uploadUserInfo(mUserInfoResult, MODIFY_HEAD_PORTRAIT);
				} else if (msg.what == MSG_UPLOAD_AVATAR_FAILURE) {
					ToastUtils.show(R.string.upload_portrait_failure_tip, Toast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the photo attacher whatever its request code.
		mTakePhotoAttacher.handleActivityResult(requestCode, resultCode, data);
	};

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.layout_nickname:
			// The nickname screen is started by class name string, not by class literal.
			startActivity(new Intent().setClassName(this, "com.rallerex.activity.activity.SetNickNameActivity")); 
			break;
		case R.id.layout_gender_view:
			showModifyGenderDialog();
			break;
		case R.id.layout_constellation_view:
			showModifyConstellationDialog();
			break;
		case R.id.layout_location_view:
			showModifyLocationDialog();
			break;
			
		case R.id.layout_portrait:
			mTakePhotoAttacher.pickPhoto();
			break;
		case R.id.id_coin_count_textview:
			startActivity(new Intent(this, StarCoinCenterActivity.class));
			break;		
		case R.id.id_recharge_textview:
			RechargeLauncher.launch(this);
			break;
		case R.id.layout_family:
			enterMyFamily();
			break;
			
		case R.id.id_renew_textview:
			 startActivity(new Intent(this, BuyVipActivity.class));			
			break;
			
		// The bean count text and the exchange button both open ExchangeActivity with the
		// displayed bean count.
		case R.id.id_bean_count_textview:		
			intent = new Intent(this, ExchangeActivity.class);
			intent.putExtra(USER_BEAN_COUNT, ((TextView) (findViewById(R.id.id_bean_count_textview))).getText().toString());
			startActivity(intent);
			break;		
		case R.id.id_exchange_textview:
			intent = new Intent(this, ExchangeActivity.class);
			intent.putExtra(USER_BEAN_COUNT, ((TextView) (findViewById(R.id.id_bean_count_textview))).getText().toString());
			startActivity(intent);
			break;
			
		case R.id.id_user_info_more_mount:
			intent = new Intent(this, MyMountActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);
		// Created before initViews and onResume, since clicks and resume both call it.
		mTakePhotoAttacher = new PhotoAttacher(this, this, PHOTO_DISPLAY_NAME);
		initViews();
		ActivityRefresher.refresh(this, true, false, false, false, false, true);
		// Loaded here, before onResume calls updateData, which formats gender and constellation
		// from these arrays.
		mGenders = getResources().getStringArray(R.array.array_gender);
		mConstellations = getResources().getStringArray(R.array.array_constellation);	
	
		// Both upload outcomes come back through onDataChanged; onDestroy removes the
		// registration.
		DataCenter.getInstance().register(DataEvent.UPLOAD_USER_INFO_SUCCESS, this);
		DataCenter.getInstance().register(DataEvent.UPLOAD_USER_INFO_FAIL, this);
	}

	@Override
	public void onDataChanged(DataEvent event, Object data) {
		// data is the MODIFY_* code that was passed to uploadUserInfo. On success the edited
		// object is cached under "UserInfo"; on failure the saved previous value is restored and
		// redrawn.
		if (event.equals(DataEvent.UPLOAD_USER_INFO_SUCCESS)) {
			switch ((Integer) data) {			
			case MODIFY_HEAD_PORTRAIT:
				ToastUtils.show(R.string.modify_head_potrait_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_GENDER:
				ToastUtils.show(R.string.modify_gender_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_LOCATION:
				ToastUtils.show(R.string.modify_location_success, Toast.LENGTH_SHORT);
				break;
			case MODIFY_CONSTELLATION:
				ToastUtils.show(R.string.modify_constellation_success, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
			CacheUtils.getInstance().put("UserInfo", mUserInfoResult);
		} else if (event.equals(DataEvent.UPLOAD_USER_INFO_FAIL)) {
			switch ((Integer) data) {
			case MODIFY_HEAD_PORTRAIT:
				// Keeps the current URL when no earlier one was saved.
				mUserInfoResult.getData().setPicUrl(StringUtil.isEmpty(mHeadUrl) ? mUserInfoResult.getData().getPicUrl() : mHeadUrl);
				ImageLoader.loadImage((ImageView) findViewById(R.id.id_userinfo_portrait), mUserInfoResult.getData().getPicUrl(),
						DisplayUtil.dpToPx(48), DisplayUtil.dpToPx(48), R.drawable.default_user_bg);
				ToastUtils.show(R.string.modify_head_potrait_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_GENDER:
				// Puts back the sex index saved before the edit; if it was 1 and the user picked
				// 2, a failure resets it to 1.
				mUserInfoResult.getData().setSex(mGenderIndex);
				setGenderText(mUserInfoResult.getData().getSex());
				ToastUtils.show(R.string.modify_gender_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_LOCATION:
				// Keeps the current location when no earlier one was saved.
				mUserInfoResult.getData().setLocation(StringUtil.isEmpty(mCity) ? mUserInfoResult.getData().getLocation() : mCity);
				setLocationText(mUserInfoResult.getData().getLocation());
				ToastUtils.show(R.string.modify_location_fail, Toast.LENGTH_SHORT);
				break;
			case MODIFY_CONSTELLATION:
				mUserInfoResult.getData().setConstellation(mConstellationIndex);
				setConstellationText(mUserInfoResult.getData().getConstellation());
				ToastUtils.show(R.string.modify_constellation_fail, Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops DataCenter from calling into this activity after it is destroyed.
		DataCenter.getInstance().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from another screen redraws from the holder and
		// fetches mounts and badges again.
		updateData();
		mTakePhotoAttacher.resume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Caches the current object under "UserInfo", local edits included, even if their upload
		// has not finished.
		CacheUtils.getInstance().put("UserInfo", mUserInfoResult);
	}

	@Override
	public void onSuccess(InputStream stream) {
		// The attacher hands over the selected photo stream and the upload starts at once.
		requestUploadAvatar(stream);
	}

	@Override
	public void onValueSelected(Dialog dialog, PopupWindow popupWindow, int positionForPadding, String oldValue, String newValue,
			long newLongValue, Object userData) {
		// The picker is found by reference. The chosen text arrives in oldValue, and a linear
		// search turns it back into an index, with 0 when nothing matches. The upload runs only if
		// the index changed, and the previous index is saved first.
		if (dialog == mGenderDialog) {
			int genderIndex = 0;
			for (int i = 0; i < mGenders.length; i++) {
				if (mGenders[i].equals(oldValue)) {
					genderIndex = i;
					break;
				}
			}
			if (genderIndex != mUserInfoResult.getData().getSex()) {
				mGenderIndex = mUserInfoResult.getData().getSex();
				mUserInfoResult.getData().setSex(genderIndex);
				((TextView) findViewById(R.id.id_gender_textview)).setText(oldValue);
				ActivityRefresher.uploadUserInfo(mUserInfoResult, MODIFY_GENDER);
			}
		} else if (dialog == mConstellationDialog) {
			// Same lookup as for gender, matched against the constellation strings.
			int constellationIndex = 0;
			for (int i = 0; i < mConstellations.length; i++) {
				if (mConstellations[i].equals(oldValue)) {
					constellationIndex = i;
					break;
				}
			}
			if (constellationIndex != mUserInfoResult.getData().getConstellation()) {
				mConstellationIndex = mUserInfoResult.getData().getConstellation();
				mUserInfoResult.getData().setConstellation(constellationIndex);
				((TextView) findViewById(R.id.id_constellation_textview)).setText(oldValue);
				ActivityRefresher.uploadUserInfo(mUserInfoResult, MODIFY_CONSTELLATION);
			}
		}
	}
}
