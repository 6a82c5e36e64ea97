/*
 * Exercises the user zone, coin centre, bean exchange and record-list screens against the test
 * server. Each test logs in as a seeded user and builds screens with Robolectric. It then checks
 * three things: visible text, the activities each click starts, and the user fields the server
 * stored, read through mServer.findUser. Asynchronous loads are awaited with waitFor polling
 * anonymous Callables. CacheUtils entries are removed or set first, so a screen either fetches
 * fresh data or sees a chosen state.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.abc_pull_to_refresh.hint.GoRechargeEmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CoinCentreTest extends ServerTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String opened(Activity from) {
		// Pops the next started intent from the activity's shadow, so successive calls walk its
		// launches in order.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Reads the finance object from the server's user record, not the app's cache.
	 */
	private JsonObject finance(String email) {
		return mServer.findUser(email).getAsJsonObject("finance");
	}

	@Test
	public void myZoneShowsAccountAndMountsAndOpensItsScreens() throws Exception {
		// Adds to the fan's cars a key 2 with a time one day (86400000 ms) ahead; one mount is
		// then expected both in the zone's mount row and in the mount list.
		mServer.findUser("fan@liveshow.example").add("cars", new Gson().fromJson("{\"2\":" + (System.currentTimeMillis() + 86400000L) + "}", JsonObject.class));
		loginAs("fan@liveshow.example", "fan123");
		// The mount list is fetched synchronously and cached under MountMall before the zone is
		// built, so it is already there when the zone looks for it.
		CacheUtils.getInstance().put("MountMall", MyMountApi.getMountList().executeSync());
		final UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
		// These two values are checked right after setup with no wait, so they must come from the
		// user info cached at login.
		assertEquals("50000", text(zone, R.id.id_coin_count_textview));
		assertEquals("VIP会员", text(zone, R.id.id_vip_title));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TableRow) zone.findViewById(R.id.id_user_info_Motoring_row)).getChildCount() == 1;
			}
		});
		// ids and screens are parallel arrays: clicking ids[i] must start screens[i], and the
		// exchange launch also carries bean_count as the string "0".
		int[] ids = {R.id.id_user_info_more_mount, R.id.id_exchange_textview, R.id.id_coin_count_textview, R.id.id_renew_textview};
		Class<?>[] screens = {MyMountActivity.class, ExchangeActivity.class, StarCoinCenterActivity.class, BuyVipActivity.class};
		for (int i = 0; i < ids.length; i++) {
			zone.findViewById(ids[i]).performClick();
			Intent intent = shadowOf(zone).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (screens[i] == ExchangeActivity.class) {
				assertEquals("0", intent.getStringExtra("bean_count"));
			}
		}

		// The mount list's adapter is null until the load completes, hence the null check before
		// counting.
		final MyMountActivity mounts = Robolectric.buildActivity(MyMountActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) mounts.findViewById(R.id.id_my_mount_list);
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		// The single item's text must begin with the seeded mount's name.
		assertTrue(((ListView) mounts.findViewById(R.id.id_my_mount_list)).getAdapter().getItem(0).toString().startsWith("法拉利"));
	}

	@Test
	public void editsAreStoredAndAFailureRollsBack() throws Exception {
		loginAs("star1@liveshow.example", "star123");
		UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
		// Picking row 1 of the gender picker must leave sex 1 in the server record, checked only
		// after the success toast.
		zone.findViewById(R.id.layout_gender_view).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_value_picker_list)).performItemClick(1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "性别修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, mServer.findUser("star1@liveshow.example").get("sex").getAsInt());

		zone.findViewById(R.id.layout_location_view).performClick();
		ListView cities = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_value_picker_list);
		// Location takes two clicks on the same picker list: row 2 first, then row 1 of the list
		// that follows. The label joins both choices with a hyphen.
		shadowOf(cities).performItemClick(2);
		shadowOf(cities).performItemClick(1);
		assertEquals("广东-深圳", text(zone, R.id.id_location_textview));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "所在地修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("广东-深圳", mServer.findUser("star1@liveshow.example").get("location").getAsString());

		// With the cached access token replaced by "expired", the next update fails on the server.
		// The label first shows the picked sign (row 4), then must return to the previous one
		// after the failure toast.
		CacheUtils.getInstance().put("AccessToken", "expired");
		zone.findViewById(R.id.layout_constellation_view).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_value_picker_list)).performItemClick(4);
		assertEquals("狮子座", text(zone, R.id.id_constellation_textview));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "星座修改失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("白羊座", text(zone, R.id.id_constellation_textview));
	}

	@Test
	public void portraitIsUploadedAndServedBack() throws Exception {
		loginAs("star2@liveshow.example", "star123");
		ActivityController<UserZoneActivity> controller = Robolectric.buildActivity(UserZoneActivity.class).setup();
		UserZoneActivity zone = controller.get();
		// The portrait tap starts an ACTION_GET_CONTENT pick. The test answers it itself: it
		// registers a seven-byte stream for a content URI, delivers RESULT_OK with that URI, and
		// cycles the screen through pause and resume.
		zone.findViewById(R.id.layout_portrait).performClick();
		Intent pick = shadowOf(zone).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/photo/1");
		final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		shadowOf(zone.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
		shadowOf(zone).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "头像修改成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The stored pic_url must match the app's cached one. Fetching base URL plus that path
		// must return the uploaded bytes, compared as ISO-8859-1 text, where each byte maps to
		// exactly one char.
		String url = mServer.findUser("star2@liveshow.example").get("pic_url").getAsString();
		assertEquals(url, UserInfoHolder.getUserInfo().getData().getPicUrl());
		InputStream served = new URL(mServer.getBaseUrl() + url).openStream();
		byte[] back = new byte[png.length];
		assertEquals(png.length, served.read(back));
		assertEquals(new String(png, "ISO-8859-1"), new String(back, "ISO-8859-1"));
	}

	@Test
	public void coinCentreShowsBalanceAndFirstRechargeMarkAndOpensEntries() throws Exception {
		loginAs("star1@liveshow.example", "star123");
		// Removing MissionList makes the centre fetch the missions, whose count the wait below
		// expects to be 4.
		CacheUtils.getInstance().remove("MissionList");
		final StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// For star1 the award mark must be visible with a balance of 0; for the fan,
				// logged in further down, it must be GONE with 50000.
				return centre.findViewById(R.id.id_award_double).getVisibility() == View.VISIBLE
						&& text(centre, R.id.id_coin_remaining_sum).equals("金币余额：0")
						// the server's open missions, once they arrive
						&& text(centre, R.id.id_coin_mission_count).equals("4");
			}
		});
		// Parallel to screens: each entry must open the activity of that simple name in this
		// package.
		int[] ids = {R.id.id_coin_mission_item, R.id.id_upgradevip_item, R.id.id_mount_item, R.id.id_recharge_record_item,
				R.id.id_cost_record_item, R.id.id_receive_gift_record_item};
		String[] screens = {"CoinMissionActivity", "UpgradeVipActivity", "MountMallActivity", "RechargeListActivity",
				"SendGiftRecordActivity", "ReceiveGiftRecordActivity"};
		for (int i = 0; i < ids.length; i++) {
			centre.findViewById(ids[i]).performClick();
			assertEquals("com.rallerex.activity.activity." + screens[i], opened(centre));
		}

		// Logging in again switches user within the test, and a new centre is built to show the
		// fan's state.
		loginAs("fan@liveshow.example", "fan123");
		final StarCoinCenterActivity rich = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rich.findViewById(R.id.id_award_double).getVisibility() == View.GONE
						&& text(rich, R.id.id_coin_remaining_sum).equals("金币余额：50000");
			}
		});
	}

	@Test
	public void exchangeChecksInputThenMovesBeansAfterTheAuthCode() throws Exception {
		loginAs("star1@liveshow.example", "star123");
		// bean_count "5000" is the bean balance the screen checks input against.
		final ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class,
				new Intent().putExtra("bean_count", "5000")).setup().get();
		EditText input = (EditText) exchange.findViewById(R.id.id_input_num);
		exchange.findViewById(R.id.bt_exchange).performClick();
		assertEquals("兑换数量不能为0", ShadowToast.getTextOfLatestToast());
		input.setText("6000");
		// 6000 exceeds the 5000 beans, so the output reads 0 coins and the click is refused with
		// the not-enough-beans toast.
		assertEquals("可获得0金币", text(exchange, R.id.id_output_num));
		exchange.findViewById(R.id.bt_exchange).performClick();
		assertEquals("银豆不足", ShadowToast.getTextOfLatestToast());
		// The field rejects a number this long and is left empty.
		input.setText("99999999999");
		assertEquals("", input.getText().toString());
		// 300 beans give 300 coins here; after the exchange star1 holds 5000 − 300 = 4700 beans
		// and 0 + 300 coins.
		input.setText("300");
		assertEquals("可获得300金币", text(exchange, R.id.id_output_num));
		exchange.findViewById(R.id.bt_exchange).performClick();

		// The click opens an auth-code dialog whose 4-character code arrives asynchronously;
		// typing it back and pressing positive confirms the exchange.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) dialog.findViewById(R.id.auth_code_text)).getText().length() == 4;
			}
		});
		((EditText) dialog.findViewById(R.id.auth_code_input)).setText(((TextView) dialog.findViewById(R.id.auth_code_text)).getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the field changed while the exchange is on its way: the amount sent counts
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		input.setText("100");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((android.view.ViewGroup) exchange.findViewById(R.id.id_exchange_record_list)).getChildCount() == 1;
			}
		});
		assertEquals("4700", text(exchange, R.id.bean_count));
		assertEquals(4700, finance("star1@liveshow.example").get("bean_count").getAsInt());
		assertEquals(300, finance("star1@liveshow.example").get("coin_count").getAsInt());
		assertEquals(4700, UserInfoHolder.getUserInfo().getData().getFinance().getBeanCount());
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());

		// a wrong auth code moves nothing
		exchange.onAuthCodeConfirmed("0000");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "兑换失败".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(4700, finance("star1@liveshow.example").get("bean_count").getAsInt());
	}

	@Test
	public void recordListsShowTheServersRecordsWithLoadMoreAndEmptyTexts() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		final RechargeListActivity recharges = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		// Each record screen wraps its ListView in a RefreshLoadLayout; the inner list is polled
		// until the server's records are in.
		final ListView rechargeList = ((RefreshLoadLayout) recharges.findViewById(R.id.lv_recharge_record)).getListView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rechargeList.getAdapter().getCount() == 2;
			}
		});
		// Building row 0 through the adapter checks its text without needing the list laid out.
		View newest = rechargeList.getAdapter().getView(0, null, rechargeList);
		assertEquals("+1000金币", ((TextView) newest.findViewById(R.id.recharge_star_coin)).getText().toString());

		// Removing cost_log makes the sent-gift screen load its three records from the server.
		CacheUtils.getInstance().remove("cost_log");
		final SendGiftRecordActivity sent = Robolectric.buildActivity(SendGiftRecordActivity.class).setup().get();
		final ListView sentList = ((RefreshLoadLayout) sent.findViewById(R.id.lv_recharge_record)).getListView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sentList.getAdapter().getCount() == 3;
			}
		});
		View row = sentList.getAdapter().getView(0, null, sentList);
		assertEquals("小甜甜", ((TextView) row.findViewById(R.id.txt_cost_log_receiver_name)).getText().toString());
		assertEquals("-7000金币", ((TextView) row.findViewById(R.id.txt_cost_log_coins)).getText().toString());

		// Twenty more gifts from 20001 to 10001 give star1 23 received records. The first load
		// shows 20 of them, and scrolling to the end loads the last 3.
		for (int i = 0; i < 20; i++) {
			mServer.giftRecords.add(new Gson().fromJson("{\"from\":20001,\"to\":10001,\"gift\":1,\"count\":1,\"timestamp\":" + i + "}", JsonObject.class));
		}
		loginAs("star1@liveshow.example", "star123");
		CacheUtils.getInstance().remove("receive_gift_log");
		final ReceiveGiftRecordActivity received = Robolectric.buildActivity(ReceiveGiftRecordActivity.class).setup().get();
		final RefreshLoadLayout receivedLayout = (RefreshLoadLayout) received.findViewById(R.id.lv_recharge_record);
		final ListView receivedList = receivedLayout.getListView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return receivedList.getAdapter().getCount() == 20;
			}
		});
		// scrolled to its end, the list loads the rest
		receivedLayout.onScroll(receivedList, 0, 20, 20);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return receivedList.getAdapter().getCount() == 23;
			}
		});

		loginAs("star2@liveshow.example", "star123");
		// star2 has no recharges, so the layout's last child must be a visible
		// GoRechargeEmptyView.
		final RechargeListActivity none = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				RefreshLoadLayout layout = (RefreshLoadLayout) none.findViewById(R.id.lv_recharge_record);
				View empty = layout.getChildAt(layout.getChildCount() - 1);
				return empty instanceof GoRechargeEmptyView && empty.getVisibility() == View.VISIBLE;
			}
		});
	}
}
