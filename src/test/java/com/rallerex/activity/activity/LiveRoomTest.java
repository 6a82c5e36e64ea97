/*
 * Tests the live room as opened from a star's zone against the test server: stream state, sofa
 * seats, the room menu, seat grabbing, nickname change and a slot game. live opens the room
 * through the zone's go-live button and waits until star info, room info and fresh seat data are
 * loaded. The menu's items depend on the "f" entry in CommonParams, set to "uc" for the full menu,
 * and @After destroys rooms, dismisses dialogs and resets that entry, the server's random source
 * and the loading indicator.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.widget.main.page.MyStarPage;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.util.params.CommonParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import standin.LivePlayer;
import stubserver.LiveRoutes;
import stubserver.MessageRoutes;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest extends ServerTest {
	private static final String FAN = "fan@liveshow.example";
	/**
	 * Controllers of rooms opened by live, destroyed after each test; a test that destroys one
	 * early removes it from the list first.
	 */
	private final java.util.List<org.robolectric.android.controller.ActivityController<LiveActivity>> mRooms = new java.util.ArrayList<>();

	@After
	public void officialChannel() {
		// rooms and dialogs left open would keep hearing the next test's events
		for (org.robolectric.android.controller.ActivityController<LiveActivity> room : mRooms) {
			room.destroy();
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// A test that switched to "uc" would otherwise leave the full menu for the next test.
		CommonParams.getParams().put("f", "official");
		// Undoes the fixed random source that the slot test installs.
		LiveRoutes.sRandom = new Random();
		LoadingUtils.dismiss();
	}

	/** Opens the room as a star's zone does (it hands on its own intent) and waits for it to load. */
	private LiveActivity live(long roomId) throws Exception {
		// Cleared first so the wait below only passes on seat data loaded for this room.
		CacheUtils.getInstance().remove("SofaData");
		Intent zone = new Intent(RuntimeEnvironment.getApplication(), StarZoneActivity.class).putExtra("room_id", roomId);
		StarZoneActivity star = Robolectric.buildActivity(StarZoneActivity.class, zone).setup().get();
		star.findViewById(R.id.id_user_info_goto_live_textview).performClick();
		// The room is built from the intent the zone started, so it gets exactly the extras the
		// zone adds.
		Intent opened = shadowOf(star).getNextStartedActivity();
		mRooms.add(Robolectric.buildActivity(LiveActivity.class, opened).setup());
		LiveActivity live = mRooms.get(mRooms.size() - 1).get();
		waitFor(() -> MarqueeSettings.getStarInfo() != null && MarqueeSettings.getRoomInfo() != null
				&& CacheUtils.getInstance().get("SofaData") != null);
		return live;
	}

	private static String text(LiveActivity live, int id) {
		return ((TextView) live.findViewById(id)).getText().toString();
	}

	private static TextView seat(LiveActivity live, int index, int id) {
		// Looks inside the seat at that child index for the view with the given id.
		return (TextView) ((ViewGroup) live.findViewById(R.id.id_sofa_seats_layout)).getChildAt(index).findViewById(id);
	}

	/** Opens the menu and picks its item at that index; returns the menu. */
	private static PopupWindow pick(LiveActivity live, int index) {
		live.findViewById(R.id.id_live_menu_btn).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) menu.getContentView();
		// The index serves as both position and id; the adapter builds a fresh item view for the
		// click.
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
		return menu;
	}

	private static Intent started(LiveActivity live) {
		// null when nothing was started; each call consumes one intent.
		return shadowOf(live).getNextStartedActivity();
	}

	private JsonObject finance(String email) {
		return mServer.findUser(email).getAsJsonObject("finance");
	}

	@Test
	public void theRoomOpensWithItsStarStreamAndSeatsAndClosesOnBack() throws Exception {
		LiveActivity live = live(10001);
		assertEquals("小甜甜", live.getSupportActionBar().getTitle().toString());
		assertEquals("直播中", text(live, R.id.id_live_status));
		assertTrue(((LivePlayer) live.findViewById(R.id.id_live_player)).isPlaying());
		// The same price of 800 is checked again in the song-order intent of the full-menu test.
		assertEquals(800, MarqueeSettings.getSongPrice());
		assertTrue(MarqueeSettings.getStarLevel() > 0);
		assertEquals("小粉丝", seat(live, 0, R.id.id_sofa_status_text).getText().toString());
		assertEquals("虚位以待", seat(live, 1, R.id.id_sofa_status_text).getText().toString());
		live.onBackPressed();
		assertTrue(live.isFinishing());
		// Back both finishes the room and stops its player.
		assertFalse(((LivePlayer) live.findViewById(R.id.id_live_player)).isPlaying());

		LiveActivity closed = live(10002);
		assertEquals("主播还未开播", text(closed, R.id.id_live_status));
		assertFalse(((LivePlayer) closed.findViewById(R.id.id_live_player)).isPlaying());
		// once destroyed, the room left no longer hears the open room's seat changes
		mRooms.remove(0).destroy();
		DataCenter.getInstance().notifyDataChanged(DataEvent.MESSAGE_PARSE_LIVE_SOFA_NOTIFY,
				((java.util.Map<?, ?>) CacheUtils.getInstance().get("SofaData")).get(10002L));
		// Seat 0 keeps its earlier holder, so the destroyed room ignored the event.
		assertEquals("小粉丝", seat(live, 0, R.id.id_sofa_status_text).getText().toString());
	}

	@Test
	public void guestsGetTheLoginTipsAndTheMenuClosesAfterAPick() throws Exception {
		LiveActivity live = live(10001);
		// guest menu: recharge, broadcast, settings
		PopupWindow menu = pick(live, 0);
		// A pick closes the menu even when it only shows a tip.
		assertFalse(menu.isShowing());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("登录后才能充值", ((TextView) tip.findViewById(R.id.id_dialog_message)).getText().toString());
		// Confirming the tip sends the guest to login.
		tip.findViewById(R.id.id_dialog_positive_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(live).getComponent().getClassName());
		pick(live, 2);
		assertEquals(SettingsActivity.class.getName(), started(live).getComponent().getClassName());
		// a guest's tap on a seat asks for a login too
		live.findViewById(R.id.id_sofa_seats_layout).findViewWithTag(2).performClick();
		assertEquals("登录后才能抢沙发", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_message)).getText().toString());
		// the full (UC) menu: "my stars" sends a guest to login
		CommonParams.getParams().put("f", "uc");
		// The same room is used: the new "f" value takes effect when the menu is next opened.
		pick(live, 5);
		assertEquals(LoginActivity.class.getName(), started(live).getComponent().getClassName());
	}

	@Test
	public void theFullMenuOpensWhatEachItemSays() throws Exception {
		loginAs(FAN, "fan123");
		CommonParams.getParams().put("f", "uc");
		LiveActivity live = live(10001);
		// One entry per menu item in order; null marks an item that starts no screen, for which
		// started returns null.
		String[] screens = {UserZoneActivity.class.getName(), "com.rallerex.activity.pay.PayActivity",
				StarCoinCenterActivity.class.getName(), null, SendBroadcastActivity.class.getName(),
				MainActivity.class.getName(), FansListActivity.class.getName(), WonderGiftActivity.class.getName(), null,
				null, "com.rallerex.activity.activity.SongOrderActivity", MountMallActivity.class.getName(), null,
				AdviseActivity.class.getName(), LoginActivity.class.getName()};
		for (int i = 0; i < screens.length; i++) {
			pick(live, i);
			Intent intent = started(live);
			// The message names the failing index.
			assertEquals("item " + i, screens[i], intent == null ? null : intent.getComponent().getClassName());
			if (i == 2) {
				// The coin centre is told it was opened from the live menu.
				assertTrue(intent.getBooleanExtra(StarCoinCenterActivity.IS_INTENT_FROM_LIVE_MENU, false));
			} else if (i == 5) {
				// "my stars" opens the main screen's my-star page
				org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
				// The intent opens the main screen with MyStarPage as the page container's first
				// child.
				assertTrue(((ViewGroup) main.get().findViewById(R.id.page_container)).getChildAt(0) instanceof MyStarPage);
				// left open, its favourites would load the next tests' accounts
				main.destroy();
			} else if (i == 10) {
				// The song-order screen gets the price loaded with the room and the room's live
				// id.
				assertEquals(800, intent.getLongExtra("star_song_price", 0));
				assertEquals(MarqueeSettings.getLiveId(), intent.getStringExtra("live_id_key"));
			} else if (i == 7) {
				assertEquals("小甜甜", intent.getStringExtra("star_nick_name"));
			}
		}
		// By the end of the loop the fan is no longer logged in.
		assertFalse(LoginManager.isLoggedIn());
	}

	@Test
	@Config(instrumentedPackages = "com.xiuba.sdk.util.params") // a sandbox of its own, where the channel is read anew
	public void theChannelSettingUcGivesTheFullMenu() throws Exception {
		// Set before anything in the fresh sandbox reads the channel, and cleared in finally so
		// later tests never see it.
		System.setProperty("app.channel", "uc");
		try {
			loginAs(FAN, "fan123");
			LiveActivity live = live(10001);
			live.findViewById(R.id.id_live_menu_btn).performClick();
			ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			// Fifteen items, the same count as the screens checked in the full-menu test.
			assertEquals(15, list.getAdapter().getCount());
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertEquals(UserZoneActivity.class.getName(), started(live).getComponent().getClassName());
		} finally {
			System.clearProperty("app.channel");
		}
	}

	@Test
	public void grabbingASeatTakesTheCoinsAndShowsTheNewHolder() throws Exception {
		loginAs(FAN, "fan123");
		LiveActivity live = live(10001);
		// Tag 1 is the seat drawn at child 0, as the wait below confirms.
		live.findViewById(R.id.id_sofa_seats_layout).findViewWithTag(1).performClick();
		Dialog grab = ShadowDialog.getLatestDialog();
		TextView price = (TextView) grab.findViewById(R.id.id_grab_sofa_coin_count);
		// The price starts at 400, and the add button raises it by 100 to 500.
		assertEquals("抢沙发需要 400 金币", price.getText().toString());
		grab.findViewById(R.id.id_grab_sofa_add_btn).performClick();
		assertEquals("抢沙发需要 500 金币", price.getText().toString());
		grab.findViewById(R.id.id_grab_confirm_btn).performClick();
		waitFor(() -> "土豪粉".equals(seat(live, 0, R.id.id_sofa_status_text).getText().toString()));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// 50000 less the 500 paid leaves 49500 on the server.
		assertEquals(49500, finance(FAN).get("coin_count").getAsLong());
		// the room is told (beside the fan's entrance)
		assertTrue(MessageRoutes.roomMessages(mServer, 10001).toString().contains("\"type\":\"sofa\""));
		// the seat now costs 100 more than was paid
		live.findViewById(R.id.id_sofa_seats_layout).findViewWithTag(1).performClick();
		// 500 paid plus 100 gives the new price of 600.
		assertEquals("抢沙发需要 600 金币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_grab_sofa_coin_count)).getText().toString());
	}

	@Test
	public void tooFewCoinsRechargeAndAClosedLiveRefusesAndGivesTheCoinsBack() throws Exception {
		loginAs(FAN, "fan123");
		LiveActivity live = live(10001);
		// Only the local balance drops to 50; the server still holds the full amount.
		UserInfoHolder.getUserInfo().getData().getFinance().setCoinCount(50);
		live.findViewById(R.id.id_sofa_seats_layout).findViewWithTag(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_grab_confirm_btn).performClick();
		assertEquals("金币不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertEquals("com.rallerex.activity.pay.PayActivity", started(live).getComponent().getClassName());

		// Logging in again reloads the balance of 50000 from the server.
		loginAs(FAN, "fan123");
		LiveActivity closed = live(10002);
		closed.findViewById(R.id.id_sofa_seats_layout).findViewWithTag(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_grab_confirm_btn).performClick();
		// The empty seat's 100 coins are taken locally at once, 50000 to 49900, before the server
		// answers.
		assertEquals(49900, UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount());
		waitFor(() -> "直播已结束，抢沙发失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the 100 coins come back locally, and the server balance never changed.
		assertEquals(50000, UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount());
		assertEquals(200000, UserInfoHolder.getUserInfo().getData().getFinance().getCoinSpendTotal());
		assertEquals(50000, finance(FAN).get("coin_count").getAsLong());
	}

	@Test
	public void theNicknameIsCheckedThenStoredByTheServer() throws Exception {
		loginAs(FAN, "fan123");
		LiveActivity live = live(10001);
		pick(live, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("原昵称：土豪粉", ((TextView) dialog.findViewById(R.id.id_origin_nickname)).getText().toString());
		EditText input = (EditText) dialog.findViewById(R.id.id_new_nickname_edittext);
		assertEquals("甜心", input.getText().toString());
		// Thirteen characters, over the limit of 10 in the toast, so the dialog stays open.
		input.setText("甜心土豪粉丝团的第一名成员");
		dialog.findViewById(R.id.id_dialog_positive_btn).performClick();
		assertEquals("昵称应为2到10个字", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// Four characters pass the check; the dialog closes before the server confirms the change.
		input.setText("甜心土豪");
		dialog.findViewById(R.id.id_dialog_positive_btn).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("甜心土豪", mServer.findUser(FAN).get("nick_name").getAsString());
	}

	@Test
	public void aSpinCostsItsStakeAndPaysWhatTheServerDrew() throws Exception {
		loginAs(FAN, "fan123");
		CommonParams.getParams().put("f", "uc");
		LiveActivity live = live(10001);
		pick(live, 3);
		Dialog slot = ShadowDialog.getLatestDialog();
		// Every draw the server makes now returns 5, which gives three matching reels; it is set
		// after the dialog opens and before the spin, and @After restores it.
		LiveRoutes.sRandom = new Random() {
			@Override
			public int nextInt(int bound) {
				return 5;
			}
		};
		slot.findViewById(R.id.id_slot_spin_btn).performClick();
		waitFor(() -> "七 | 七 | 七".equals(((TextView) slot.findViewById(R.id.id_slot_reels)).getText().toString()));
		assertEquals("恭喜，赢得 1000 金币", ((TextView) slot.findViewById(R.id.id_slot_result)).getText().toString());
		// 50000, less a 100 stake, plus the 1000 prize gives 50900, on server and client alike.
		assertEquals(50900, finance(FAN).get("coin_count").getAsLong());
		assertEquals(50900, UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount());
		// 99 coins is below the stake, so the next spin is refused with the recharge toast.
		UserInfoHolder.getUserInfo().getData().getFinance().setCoinCount(99);
		slot.findViewById(R.id.id_slot_spin_btn).performClick();
		assertEquals("金币不足，请先充值", ShadowToast.getTextOfLatestToast());
	}
}
