/*
 * Shows one room's special-gift event on two swipeable pages, today and yesterday, each filled
 * from its own network result. Creating the options menu issues both requests and wires a refresh
 * icon that reloads only the visible page. When a result arrives and the activity is still alive,
 * the callback clears that page's container and inflates a before, ongoing or after layout
 * according to the state the server reports. Countdown pages turn the server's time of day and the
 * event's start or end time into hours and minutes. The tab group and the pager keep each other's
 * selection in step through their change listeners.
 */
package com.rallerex.activity.activity;

import android.app.AlarmManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.GiftListResult.Gift;
import com.xiuba.lib.model.HistoryWonderGiftResult.WonderFan;
import com.xiuba.lib.model.HistoryWonderGiftResult.WonderStar;
import com.xiuba.lib.model.WonderGiftResult;
import com.xiuba.lib.model.WonderGiftResult.Data;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.net.WonderGiftManager;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager, tab and click listener; the general click handler does nothing, because
 * the refresh icon uses its own anonymous listener.
 */
public class WonderGiftActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ScrollableTabGroup.OnTabChangedListener {
	/** 活动开始前 */
	private static final int BEFORE = 0;
	/** 正在进行 */
	private static final int ONGOING = 1;
	/** 活动已结束 */
	private static final int AFTER = 2;
	/**
	 * Converts whole seconds to milliseconds in the countdown arithmetic.
	 */
	private static final int MILLIS_IN_ONE_SEC = 1000;
	/**
	 * Length of the HHmmss suffix cut from the formatted server time.
	 */
	private static final int HOUR_FORMAT_OFFSET = 6;
	/** 10 */
	private static final int TEN = 10;
	/** 一小时的秒数 */
	private static final int SECS_IN_ONE_HOUR = 3600;
	/** 一分钟的秒数 */
	private static final int SECS_IN_ONE_MINUTE = 60;
	/**
	 * Indices into the pager's view list; they are correct only because onCreate adds the today
	 * container before the yesterday one.
	 */
	private static final int TODAY_PAGE = 0;
	private static final int YESTERDAY_PAGE = 1;

	private ScrollableTabGroup mTabGroup;
	private ViewPager mViewPager;

	private FrameLayout mTodayPagerContent, mYesterdayPagerContent;

	private long mRoomId;
	private String mNickName;
	private int mStarLevel;
	/** 刷新按钮 */
	private ImageView mRefreshIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Room id and nickname are required extras: a zero id or a missing nickname aborts
		// creation below, while a missing star level falls back to 0.
		mRoomId = getIntent().getLongExtra("room_id", 0);
		mNickName = getIntent().getStringExtra("star_nick_name");
		mStarLevel = getIntent().getIntExtra("star_level", 0);
		
		if (mRoomId == 0 || mNickName == null) {
			throw new IllegalArgumentException("mRoomId or NickName must not be null!");
		}
		setContentView(R.layout.layout_wonder_gift);
		mViewPager = (ViewPager) findViewById(R.id.id_view_pager);

		mTabGroup = (ScrollableTabGroup) findViewById(R.id.id_wonder_gift);
		mTabGroup.setOnTabChangedListener(this);

		List<View> pagerList = new ArrayList<View>();
		// Both pages start from the same placeholder layout, and the request callbacks later
		// replace its children with the layout for the reported state.
		mTodayPagerContent = (FrameLayout) View.inflate(this, R.layout.layout_wonder_gift_subview, null);
		mYesterdayPagerContent = (FrameLayout) View.inflate(this, R.layout.layout_wonder_gift_subview, null);

		pagerList.add(mTodayPagerContent);
		pagerList.add(mYesterdayPagerContent);

		mViewPager.setAdapter(new ListPagerAdapter<View>(pagerList));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(TODAY_PAGE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.refresh_action, menu);
		MenuItem menuRefreshItem = menu.findItem(R.id.action_refresh);
		MenuItemCompat.setActionView(menuRefreshItem, R.layout.refresh_icon);
		// This action view serves as both the refresh button and the loading spinner, and both
		// requests share it.
		mRefreshIcon = (ImageView) MenuItemCompat.getActionView(menuRefreshItem);
		mRefreshIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads only the page on screen; the other page keeps its last content.
				if (mViewPager.getCurrentItem() == TODAY_PAGE) {
					requestTodayWonderGift();
				} else {
					requestYesterdayWonderGift();
				}
			}
		});
		// Requests start here rather than in onCreate, because both request methods and their
		// callbacks dereference mRefreshIcon, which exists only after the action view above is
		// set.
		requestTodayWonderGift();
		requestYesterdayWonderGift();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// Mirrors a swipe onto the tab strip.
		mTabGroup.setSelectedIndex(index);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onTabChanged(ScrollableTabGroup tabGroup, View selectedView, int index) {
		// Skips moving the pager when it already shows that page, as happens when the tab change
		// followed a swipe.
		if (mViewPager.getCurrentItem() != index) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * 通过服务器时间和奇遇礼物开始或结束时间计算剩余时间
	 * @param serverTime 服务器时间
	 * @param wonderTime 奇遇礼物开始或结束时间
	 * @return 剩余毫秒数
	 */
	private long processLeftTime(long serverTime, long wonderTime) {
		// 返回的时间字符串以时分秒结尾
		String todayServerTime = TimeFormatter.format(serverTime);
		// 得到后6位的时分秒
		String toalSec = todayServerTime.substring(todayServerTime.length() - HOUR_FORMAT_OFFSET, todayServerTime.length());
		// 获得last两位的秒数
		String dateSec = toalSec.substring(toalSec.length() - 2, toalSec.length());
		// 获得last第三和第四的分
		String dateMin = toalSec.substring(toalSec.length() - 4, toalSec.length() - 2);
		// 获得last第五和第六的时
		String dateHour = toalSec.substring(toalSec.length() - HOUR_FORMAT_OFFSET, toalSec.length() - 4);
		// 转化为数字
		int serverTotalSec = Integer.parseInt(dateSec) + Integer.parseInt(dateMin) * SECS_IN_ONE_MINUTE + Integer.parseInt(dateHour) * SECS_IN_ONE_HOUR;
		// Example: if the formatted server time ends in "143005", the seconds of day are 14*3600 +
		// 30*60 + 5 = 52205, so 52,205,000 ms is subtracted; a wonderTime of 57,600,000 then
		// leaves 5,395,000 ms. A suffix that is not six digits makes parseInt throw.
		return (wonderTime) - serverTotalSec * MILLIS_IN_ONE_SEC;
	}

	private void requestTodayWonderGift() {
		// Fetches today's result from the base URL plus "show/today_special_gift", with the room
		// id appended as a path segment.
		new RequestBuilder<>(WonderGiftResult.class, ApiConfig.getBaseUrl(), "show/today_special_gift").appendPath(mRoomId).execute(new ResultCallback() {
			@Override
			public void onSuccess(final BaseResult rs) {
				WonderGiftResult wonderGiftResult = (WonderGiftResult) rs;

				// Stops view updates once the activity has left the stack; a state outside 0 to 2
				// leaves the page unchanged.
				if (ActivityStack.getInstance().isAlive(WonderGiftActivity.this)) {
					// 活动状态，0：未开始；1：进行中；2：已结束
					switch (wonderGiftResult.getState()) {
					case BEFORE:
						setPagerBefore(mTodayPagerContent, wonderGiftResult);
						break;
					case ONGOING:
						setPagerOngoing(mTodayPagerContent, wonderGiftResult);
						break;
					case AFTER:
						setPagerAfter(mTodayPagerContent, wonderGiftResult);
						break;
					}

				}
				// The icon is reset whether or not the page was redrawn, and again on failure
				// below, so either callback re-enables the button.
				mRefreshIcon.clearAnimation();
				mRefreshIcon.setClickable(true);
			}

			@Override
			public void onFailure(BaseResult baseResult) {
				mRefreshIcon.clearAnimation();
				mRefreshIcon.setClickable(true);
			}
		});
		// The spinner runs and taps are ignored until a callback resets the icon; because both
		// requests share it, whichever answers first re-enables it even while the other is still
		// pending.
		mRefreshIcon.clearAnimation();
		mRefreshIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unlimited_rotate));
		mRefreshIcon.setClickable(false);
	}

	private void requestYesterdayWonderGift() {
		// Yesterday's event has ended, so its result always uses the after layout, whatever state
		// it reports.
		WonderGiftManager.getInstance().requestYesterdayGift(new ResultCallback() {
					@Override
					public void onSuccess(final BaseResult rs) {
						WonderGiftResult wonderGiftResult = (WonderGiftResult) rs;
						if (ActivityStack.getInstance().isAlive(WonderGiftActivity.this)) {
							setPagerAfter(mYesterdayPagerContent, wonderGiftResult);
						}
						// The result is cached even when the activity is no longer alive.
						CacheUtils.getInstance().put("yesterday_wonder_gift_object", wonderGiftResult);
						mRefreshIcon.clearAnimation();
						mRefreshIcon.setClickable(true);
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						mRefreshIcon.clearAnimation();
						mRefreshIcon.setClickable(true);
					}
				});
		mRefreshIcon.clearAnimation();
		mRefreshIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.unlimited_rotate));
		mRefreshIcon.setClickable(false);
	}

	/**
	 * Draws a running event: the countdown to its end, the gift, the top two entries and this
	 * room's own row. It returns with the page unchanged when data is missing or the end time is
	 * 0.
	 */
	private void setPagerOngoing(FrameLayout pagerContainer, WonderGiftResult wonderGiftResult) {
		if (wonderGiftResult.getData() != null) {
			Data data = wonderGiftResult.getData();
			if (data.getEndTime() != 0) {
				long wonderGiftEndTime = data.getEndTime();
				long millisecs = processLeftTime(wonderGiftResult.getServerTime(), wonderGiftEndTime);
				// INTERVAL_HOUR is 3,600,000 ms, so hour is the whole hours left and minutes the
				// whole minutes of the remainder; 5,395,000 ms gives 1 and 29.
				int hour = (int) (millisecs / (AlarmManager.INTERVAL_HOUR));
				int minutes = ((int) (millisecs % (AlarmManager.INTERVAL_HOUR))) / (MILLIS_IN_ONE_SEC * SECS_IN_ONE_MINUTE);
				// Clearing first makes a refresh replace the previous layout rather than stack on
				// top of it.
				pagerContainer.removeAllViews();

				View wonderContainer = View.inflate(WonderGiftActivity.this, R.layout.layout_wonder_gift_ongoing, null);

				pagerContainer.addView(wonderContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				View timerView = wonderContainer.findViewById(R.id.id_ongoing_timer);
				setTimerContent(timerView, hour, minutes);
				if (data.getGift() != null) {
					Gift wonderGift = data.getGift();
					if (wonderGift.getName() != null) {
						TextView giftName = (TextView) wonderContainer.findViewById(R.id.id_wonder_gift_ongoing_gift_name);
						giftName.setText(wonderGift.getName());
					}
					if (wonderGift.getPicUrl() != null) {
						ImageView giftPicture = (ImageView) wonderContainer.findViewById(R.id.id_wonder_gift_ongoing_gift_pic);
						ImageLoader.loadImage(giftPicture, wonderGift.getPicUrl(), 
								giftPicture.getWidth(), giftPicture.getHeight(), R.drawable.default_user_bg);
					}
				}
				// Only the first two ranks are filled; with a one-entry list, the second row keeps
				// the values from the inflated layout.
				if (data.getTopList() != null) {
					List<Data.Top> topList = data.getTopList();
					if (topList.size() > 0) {
						Data.Top firstStar = topList.get(0);
						TextView firStarNickName = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_first_star_nick);
						firStarNickName.setText((firstStar.getNickName() != null) ? firstStar.getNickName() : "");
						TextView firStarId = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_first_star_id);
						firStarId.setText((firstStar.getId() != 0) ? ("ID:" + firstStar.getId()) : "");
						TextView firGiftsGain = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_first_gain);
						firGiftsGain.setText((firstStar.getCount() != 0) ? (getString(R.string.already_gain) + firstStar.getCount()) : "");
						
						ImageView firStrLev = (ImageView) wonderContainer.findViewById(R.id.id_wg_ongoing_first_level);
						int starLevel = 0;
						// Star level comes from the bean total, with level 0 when no finance
						// record was returned.
						if (firstStar.getFinance() != null) {
							starLevel = (int) LevelCalculator.getStarLevelInfo(firstStar.getFinance().getBeanCountTotal()).getLevel();
						}
						firStrLev.setImageResource(LevelCalculator.getStarLevelIcon(starLevel));
					}
					if (topList.size() > 1) {
						Data.Top secondStar = topList.get(1);
						TextView SecStarNickName = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_sec_star_nick);
						SecStarNickName.setText((secondStar.getNickName() != null) ? secondStar.getNickName() : "");
						TextView SecStarId = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_sec_star_id);
						SecStarId.setText((secondStar.getId() != 0) ? ("ID:" + secondStar.getId()) : "");
						TextView SecGiftsGain = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_sec_gain);
						SecGiftsGain.setText((secondStar.getCount() != 0) ? (getString(R.string.already_gain) + secondStar.getCount()) : "");

						ImageView secStrLev = (ImageView) wonderContainer.findViewById(R.id.id_wg_ongoing_sec_level);
						
						int starLevel = 0;
						if (secondStar.getFinance() != null) {
							starLevel = (int) LevelCalculator.getStarLevelInfo(secondStar.getFinance().getBeanCountTotal()).getLevel();
						}
						secStrLev.setImageResource(LevelCalculator.getStarLevelIcon(starLevel));
					}
				}
				// This room's row uses the intent extras, plus the gift count the server reports
				// for this room.
				TextView currStarNickName = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_cur_star_nick);
				currStarNickName.setText(mNickName);
				TextView currStarId = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_cur_star_id);
				currStarId.setText("ID:" + mRoomId);
				TextView currStarGiftsGain = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_cur_star_gifts_gain);
				currStarGiftsGain.setText(getString(R.string.already_gain) + wonderGiftResult.getThisRoomGiftCount());

				ImageView currStarLevel = (ImageView) wonderContainer.findViewById(R.id.id_wg_ongoing_cur_star_level);
				currStarLevel.setImageResource(LevelCalculator.getStarLevelIcon(mStarLevel));
				
				TextView introContent = (TextView) wonderContainer.findViewById(R.id.id_wg_ongoing_intro);
				// Lets the intro text scroll inside its own view.
				introContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Draws the countdown to the start. Unlike the ongoing page, it is guarded by a non-zero
	 * server time rather than by the event time.
	 */
	private void setPagerBefore(FrameLayout pagerContainer, WonderGiftResult wonderGiftResult) {
		if (wonderGiftResult.getData() != null) {
			Data data = wonderGiftResult.getData();
			if (wonderGiftResult.getServerTime() != 0) {
				long wonderGiftstartTime = data.getStartTime();
				long millisecs = processLeftTime(wonderGiftResult.getServerTime(), wonderGiftstartTime);
				int hour = (int) (millisecs / (AlarmManager.INTERVAL_HOUR));
				int minutes = ((int) (millisecs % (AlarmManager.INTERVAL_HOUR))) / (MILLIS_IN_ONE_SEC * SECS_IN_ONE_MINUTE);
				// Removing the old children lets a refresh swap this page into another state's
				// layout.
				pagerContainer.removeAllViews();

				View wonderContainer = View.inflate(WonderGiftActivity.this, R.layout.layout_wonder_gift_before, null);

				pagerContainer.addView(wonderContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				View timerView = wonderContainer.findViewById(R.id.id_before_timer);
				setTimerContent(timerView, hour, minutes);
			}
		}
	}

	/**
	 * Splits hours and minutes across four single-digit views, tens first; hour 7 and minutes 5
	 * show 0, 7, 0, 5, while hour 12 and minutes 40 show 1, 2, 4, 0.
	 */
	private void setTimerContent(View timerView, int hour, int minutes) {
		TextView digitView = (TextView) timerView.findViewById(R.id.id_wonder_gift_hour_decade);
		digitView.setText((hour < TEN) ? "0" : String.valueOf((hour / TEN)));
		digitView = (TextView) timerView.findViewById(R.id.id_wonder_gift_hour_unit);
		digitView.setText(String.valueOf((hour % TEN)));
		digitView = (TextView) timerView.findViewById(R.id.id_wonder_gift_min_decade);
		digitView.setText((minutes < TEN) ? "0" : String.valueOf((minutes / TEN)));
		digitView = (TextView) timerView.findViewById(R.id.id_wonder_gift_min_unit);
		digitView.setText(String.valueOf((minutes % TEN)));
	}

	/**
	 * Draws a finished event: the gift, the winning star and the top fan. Each section is skipped
	 * when the server omits it, and with no data at all the page keeps its previous content.
	 */
	private void setPagerAfter(FrameLayout pagerContainer, WonderGiftResult wonderGiftResult) {
		if (wonderGiftResult.getData() != null) {
			// Clearing happens only once data is known to exist, so an empty result leaves earlier
			// content visible.
			pagerContainer.removeAllViews();
			// 要显示的layout
			View wonderLay = View.inflate(this, R.layout.layout_wonder_gift_after, null);
			pagerContainer.addView(wonderLay, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			Data data = wonderGiftResult.getData();
			
			if (data.getGift() != null) {
				Gift wonderGift = data.getGift();
				TextView giftName = (TextView) wonderLay.findViewById(R.id.id_wonder_gift_after_gift_name);
				giftName.setText((wonderGift.getName() != null) ? wonderGift.getName() : "");

				if (wonderGift.getPicUrl() != null) {
					ImageView giftPicture = (ImageView) wonderLay.findViewById(R.id.id_wonder_gift_after_pic);
					ImageLoader.loadImage(giftPicture, wonderGift.getPicUrl(), giftPicture.getWidth(), giftPicture.getHeight(), R.drawable.default_user_bg);
				}
			}
			if (data.getStar() != null) {
				WonderStar wonderStar = data.getStar();
				if (wonderStar.getPic() != null) {
					ImageView giftPicture = (ImageView) wonderLay.findViewById(R.id.id_wonder_gift_after_star_pic);
					ImageLoader.loadImage(giftPicture, wonderStar.getPic(), giftPicture.getWidth(), giftPicture.getHeight(), R.drawable.default_user_bg);
				}
				TextView nickName = (TextView) wonderLay.findViewById(R.id.id_wonder_gift_after_star_nick);
				nickName.setText(wonderStar.getNickName());

				TextView giftCount = (TextView) wonderLay.findViewById(R.id.id_wonder_gift_after_star_count);
				// Counts and the bonus are inserted through localized format strings.
				giftCount.setText(String.format(getString(R.string.get_gift), wonderStar.getCount()));

				TextView officialBon = (TextView) wonderLay.findViewById(R.id.id_wonder_gift_after_star_bonus);
				officialBon.setText(String.format(getString(R.string.official_bonus), wonderStar.getBonus()));

				// Star level comes from the bean total, with 0 when no finance record exists.
				int starLevel = 0;
				if (wonderStar.getFinance() != null) {
					starLevel = (int) LevelCalculator.getStarLevelInfo(wonderStar.getFinance().getBeanCountTotal()).getLevel();
				}
				ImageView strLevel = (ImageView) wonderLay.findViewById(R.id.id_wonder_gift_after_star_level_gif);
				strLevel.setImageResource(LevelCalculator.getStarLevelIcon(starLevel));
			}
			if (data.getFan() != null) {
				WonderFan wonderFan = data.getFan();

				if (wonderFan.getPic() != null) {
					ImageView giftPicture = (ImageView) wonderLay.findViewById(R.id.id_wonder_gift_after_fan_pic);
					ImageLoader.loadImage(giftPicture, wonderFan.getPic(), giftPicture.getWidth(), giftPicture.getHeight(), R.drawable.default_user_bg);
				}
				TextView nickName = (TextView) wonderLay.findViewById(R.id.id_wonder_gift_after_fan_nick);
				nickName.setText(wonderFan.getNickName());

				TextView giftName = (TextView) wonderLay.findViewById(R.id.id_wonder_gift_after_gift_contribution);
				giftName.setText(String.format(getString(R.string.contribution_gift_format), wonderFan.getCount()));

				// The fan's level is computed from coin spending and shown with user-level icons,
				// whereas the star above uses bean totals and star-level icons.
				int fanLevel = 0;
				if (wonderFan.getFinance() != null) {
					fanLevel = (int) LevelCalculator.calculate(wonderFan.getFinance().getCoinSpendTotal()).getLevel();
				}
				ImageView userLevel = (ImageView) wonderLay.findViewById(R.id.id_wonder_gift_after_user_level_gif);
				userLevel.setImageResource(LevelCalculator.getUserLevelIcon(fanLevel));
			}

		}
	}

}
