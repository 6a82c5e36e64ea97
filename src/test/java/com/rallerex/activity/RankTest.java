/*
 * Robolectric tests that drive the rank screens against the in-process server that ServerTest
 * starts. They cover the main screen's star, wealth, gift and wonder gift pages, a room's fan
 * lists, the activity rank view and the wonder gift screen. Answers reach the views only when the
 * main looper runs, so every read of fresh data goes through waitFor, either directly or through
 * row and waitForView. pageView and page reach a pager's views, and pickPeriod works the action
 * bar's period popup.
 */
package com.rallerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.activity.FansListActivity;
import com.rallerex.activity.activity.MainActivity;
import com.rallerex.activity.activity.OtherUserZoneActivity;
import com.rallerex.activity.activity.WonderGiftActivity;
import com.rallerex.activity.widget.ActiveRankListView;
import com.rallerex.activity.widget.ScrollableTabGroup;
import com.rallerex.activity.widget.main.GiftRankView;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.message.RoomChannel;
import com.xiuba.lib.model.RankGiftStarResult;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.lib.ui.adapter.ListPagerAdapter;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.EventRoutes;
import stubserver.RankRoutes;

@RunWith(RobolectricTestRunner.class)
public class RankTest extends ServerTest {

	/** Waits until the list shows rows, and gives the nickname (and number) of the row at position. */
	private static String row(final ListView list, int position) throws Exception {
		// Rows arrive only after the request comes back and the main looper runs. Reading before
		// that would find an empty adapter, and getItem would throw.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Every list read through this helper must hold RankSpendResult.Data items, or the cast
		// fails. The result is the nickname, one space and the number, and the assertions match it
		// whole.
		RankSpendResult.Data user = (RankSpendResult.Data) list.getAdapter().getItem(position);
		return user.getNickName() + " " + user.getNum();
	}

	/** The pager's page at position. */
	private static View pageView(ViewPager pager, int position) throws Exception {
		// The adapter's private field mPages is read by reflection. Renaming that field makes
		// every helper built on this one throw NoSuchFieldException.
		Field pages = ListPagerAdapter.class.getDeclaredField("mPages");
		pages.setAccessible(true);
		return (View) ((List<?>) pages.get(pager.getAdapter())).get(position);
	}

	/** The list on the pager's page at position. */
	private static ListView page(ViewPager pager, int position) throws Exception {
		View page = pageView(pager, position);
		// Two page shapes are handled: a RefreshLoadLayout, whose list comes from getListView, or
		// any other ViewGroup whose first child is the list. Any other layout fails with a
		// ClassCastException.
		return page instanceof RefreshLoadLayout ? ((RefreshLoadLayout) page).getListView() : (ListView) ((ViewGroup) page).getChildAt(0);
	}

	/** Waits until the view with id shows in parent. */
	private static void waitForView(final View parent, final int id) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return parent.findViewById(id) != null;
			}
		});
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void clickTab(Activity activity, int tabGroupId, int index) {
		// The tab group's first child holds the tabs, so index counts tabs from zero. The click is
		// what moves the pager, which the tests then check with getCurrentItem.
		ScrollableTabGroup tabs = (ScrollableTabGroup) activity.findViewById(tabGroupId);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
	}

	/** Picks the item at index in the action bar's rank period choice, and gives the choice's text. */
	private static String pickPeriod(Activity activity, int index) {
		// Pending main-thread work runs first, so the action bar and its period picker are in
		// place before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		TextView picker = (TextView) activity.getWindow().getDecorView().findViewById(R.id.action_rank_period);
		picker.performClick();
		// The click opens a popup whose content is the list of periods. Only the latest popup is
		// taken, so this must follow the click directly.
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Position and id are both given as index. The picker then shows the picked period's
		// label, which is returned for the caller to check.
		items.performItemClick(null, index, index);
		return picker.getText().toString();
	}

	@Test
	public void rankPageRanksStarsWealthGiftsAndWonderGiftsFromRecords() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// showPage puts the rank layout in the main screen. The pager and its pages exist only
		// after this call, so the lookups below must follow it.
		main.showPage(R.layout.layout_rank_page);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_page_pager);
		ListView stars = page(pager, 0);
		// today's star rank, then all-time once that period is chosen
		assertEquals("小甜甜 9500", row(stars, 0));
		assertEquals(2, stars.getAdapter().getCount());
		assertEquals("总榜", pickPeriod(main, 3));
		// row alone would not wait here, because it passes as soon as the count is above zero, and
		// the earlier period's two rows already meet that. Waiting for three means the new
		// period's answer has arrived.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return stars.getAdapter().getCount() == 3;
			}
		});
		assertEquals("舞者莉莉 8000", row(stars, 1));

		clickTab(main, R.id.rank_navigation, 1);
		assertEquals(1, pager.getCurrentItem());
		ListView wealth = page(pager, 1);
		assertEquals("土豪粉 7000", row(wealth, 0));
		wealth.performItemClick(null, 0, 0);
		TextView nick = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user_info_nick);
		assertEquals("土豪粉", nick.getText().toString());
		// a tap on the card opens that user's zone
		ShadowDialog.getLatestDialog().findViewById(R.id.user_info_card).performClick();
		// getNextStartedActivity returns the intent that the card tap started. Its OTHER_USER_ID
		// extra must be the tapped row's user, 20001.
		Intent zone = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherUserZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals(20001L, zone.getLongExtra(OtherUserZoneActivity.OTHER_USER_ID, 0));

		// the wonder gift list is the fourth page
		clickTab(main, R.id.rank_navigation, 3);
		assertEquals(3, pager.getCurrentItem());
		ListView wonder = page(pager, 3);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return wonder.getAdapter().getCount() == 1;
			}
		});
		// getView with no recycled view builds a fresh row straight from the adapter, so its text
		// can be read without laying out the list.
		View day = wonder.getAdapter().getView(0, null, wonder);
		assertEquals("舞者莉莉 获得礼物6个", ((TextView) day.findViewById(R.id.wonder_history_star)).getText().toString());
	}

	@Test
	public void aRankPageClosedWithItsScreenHearsNoLaterPeriod() throws Exception {
		ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
		closed.get().showPage(R.layout.layout_rank_page);
		ListView oldStars = page((ViewPager) closed.get().findViewById(R.id.id_main_page_pager), 0);
		assertEquals("小甜甜 9500", row(oldStars, 0));
		// Once the first screen is destroyed, a period is picked on a second screen. The old list
		// must keep the default period's two rows.
		closed.destroy();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showPage(R.layout.layout_rank_page);
		pickPeriod(main, 3);
		assertEquals(2, oldStars.getAdapter().getCount());
	}

	@Test
	public void giftPageChoosesThisWeekOrLastWeek() throws Exception {
		// Both cache entries are removed first, so the wait below passes only once this test's own
		// requests have stored new results. Entries left from an earlier test cannot satisfy it.
		CacheUtils.getInstance().remove("RankGift_gift_week");
		CacheUtils.getInstance().remove("RankGift_gift_latest");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showPage(R.layout.layout_rank_page);
		clickTab(main, R.id.rank_navigation, 2);
		GiftRankView gifts = (GiftRankView) pageView((ViewPager) main.findViewById(R.id.id_main_page_pager), 2);
		assertEquals("上周", pickPeriod(main, 1));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This week's result is read under the week key and last week's under the latest
				// key. Both are read below, so the wait covers both.
				return CacheUtils.getInstance().get("RankGift_gift_week") != null
						&& CacheUtils.getInstance().get("RankGift_gift_latest") != null;
			}
		});
		RankGiftStarResult week = (RankGiftStarResult) CacheUtils.getInstance().get("RankGift_gift_week");
		RankGiftStarResult latest = (RankGiftStarResult) CacheUtils.getInstance().get("RankGift_gift_latest");
		assertEquals("跑车", week.getDataList().get(0).getGift().getName());
		assertEquals(10001, week.getDataList().get(0).getStars().get(0).getId());
		// last week's has the rose sent seven days ago, this week's never has it
		RankGiftStarResult.Data rose = latest.getDataList().get(latest.getDataList().size() - 1);
		assertEquals("玫瑰", rose.getGift().getName());
		for (RankGiftStarResult.Data gift : week.getDataList()) {
			assertNotEquals("玫瑰", gift.getGift().getName());
		}
		// the shown list holds the second list's rows
		ListView shown = ((RefreshLoadLayout) gifts.getChildAt(0)).getListView();
		// The shown row count matches the last-week list, which shows that the pick switched the
		// page to that list.
		assertEquals(latest.getDataList().size(), shown.getAdapter().getCount());
	}

	@Test
	public void fansListsOfARoomFollowTabsAndShowUsers() throws Exception {
		// 土豪粉 sits in the room: its channel asks with the access token
		loginAs("fan@liveshow.example", "fan123");
		// Opening the room's channel makes the server count a listener on room 10003. Waiting for
		// exactly one means the logged-in user is in the room before its audience is requested.
		RoomChannel.open(10003);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return EventRoutes.waiting(mServer, 10003) == 1;
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FansListActivity.class).putExtra("room_id", 10003L);
		FansListActivity activity = Robolectric.buildActivity(FansListActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fans_list_pager);
		ListView audience = page(pager, 0);
		assertEquals("土豪粉 5000", row(audience, 0));
		assertEquals(1, audience.getAdapter().getCount());
		RoomChannel.close();

		clickTab(activity, R.id.fans_list_navigation, 2);
		assertEquals(2, pager.getCurrentItem());
		ListView total = page(pager, 2);
		assertEquals("土豪粉 5000", row(total, 0));
		// this month leaves out what was sent forty days ago
		ListView month = page(pager, 1);
		// month.getParent is the page's RefreshLoadLayout. An empty month is a valid answer, so
		// the wait is for the refresh to end rather than for rows, which row would need.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !((RefreshLoadLayout) month.getParent()).isRefreshing();
			}
		});
		for (int i = 0; i < month.getAdapter().getCount(); i++) {
			// 5000 is the fan's number on the total page. A month row reaching it would mean older
			// sends were counted; an empty month passes.
			assertTrue(((RankSpendResult.Data) month.getAdapter().getItem(i)).getNum() < 5000);
		}

		// The event is handled at once, with no wait: index 1 moves the pager and the tab group to
		// the month page together.
		DataCenter.getInstance().notifyDataChanged(DataEvent.CLICK_TO_SWITCH_FANS, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, ((ScrollableTabGroup) activity.findViewById(R.id.fans_list_navigation)).getSelectedIndex());
		total.performItemClick(null, 0, 0);
		TextView id = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user_info_id);
		assertEquals("ID:20001", id.getText().toString());
	}

	@Test
	public void activityRankAsksTheIdItIsGiven() throws Exception {
		// The view is built with an attribute set, as a layout would give it. With activeId 1, it
		// requests that activity's rank on its own, and row waits for the answer.
		ActiveRankListView ranks = new ActiveRankListView(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.activeId, "1").build());
		assertEquals("小粉丝 30", row(ranks.getListView(), 0));
		assertEquals(2, ranks.getListView().getAdapter().getCount());
	}

	@Test
	public void wonderGiftShowsTodaysStateAndYesterdaysWinners() throws Exception {
		try {
			// create alone is enough, because without the star_nick_name extra the screen throws
			// IllegalArgumentException while it is being created.
			Robolectric.buildActivity(WonderGiftActivity.class, new Intent().putExtra("room_id", 10001L)).create();
			fail("a missing star name is refused");
		} catch (IllegalArgumentException e) {
			// as the screen says
		}
		// setWonderTime puts two times into the server's wonder gift answer. In this test, 0 and
		// 86399999 give the ongoing state, 86399000 and 86399999 give the before state with its
		// timer, and 0 and 0 give the after state.
		RankRoutes.setWonderTime(mServer, 0, 86399999);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WonderGiftActivity.class).putExtra("room_id", 10001L)
				.putExtra("star_nick_name", "小甜甜").putExtra("star_level", 2);
		WonderGiftActivity activity = Robolectric.buildActivity(WonderGiftActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.id_view_pager);
		// Both page views are taken once. A refresh refills these same views, so today's page is
		// checked again after each refresh.
		final View today = pageView(pager, 0);
		final View yesterday = pageView(pager, 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return today.findViewById(R.id.id_ongoing_timer) != null
						&& yesterday.findViewById(R.id.id_wonder_gift_after_star_nick) != null;
			}
		});
		assertEquals("小甜甜", text(today, R.id.id_wg_ongoing_first_star_nick));
		assertEquals("ID:10002", text(today, R.id.id_wg_ongoing_sec_star_id));
		assertEquals("已获得8", text(today, R.id.id_wg_ongoing_cur_star_gifts_gain));
		assertEquals("舞者莉莉", text(yesterday, R.id.id_wonder_gift_after_star_nick));
		assertEquals("官方奖励5000金币", text(yesterday, R.id.id_wonder_gift_after_star_bonus));
		assertEquals("贡献礼物4个", text(yesterday, R.id.id_wonder_gift_after_gift_contribution));

		// refresh reloads the page shown: before the gift's time, then after it
		Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
		// The refresh item is an action view, so the click goes to its view rather than to the
		// menu item.
		View refresh = MenuItemCompat.getActionView(menu.findItem(R.id.action_refresh));
		RankRoutes.setWonderTime(mServer, 86399000, 86399999);
		refresh.performClick();
		waitForView(today, R.id.id_before_timer);
		RankRoutes.setWonderTime(mServer, 0, 0);
		refresh.performClick();
		waitForView(today, R.id.id_wonder_gift_after_star_nick);
		assertEquals("小甜甜", text(today, R.id.id_wonder_gift_after_star_nick));
		assertEquals("贡献礼物7个", text(today, R.id.id_wonder_gift_after_gift_contribution));
	}
}
