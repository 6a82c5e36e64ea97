/*
 * Robolectric tests of buying VIP and mounts against the stub server, checking both the dialogs
 * the screens show and the user records the server stores. waitForDialog polls until the latest
 * dialog shows a given message, message reads that text from the app's dialog layout, and coins
 * reads the balance straight from the server's user JSON. Tests that need a particular balance set
 * it on the server user before logging in.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class VipMountTest extends ServerTest {
	/**
	 * Milliseconds in one day, used to turn the VIP expiry into days left.
	 */
	private static final long DAY = 86400000L;

	private static String message(Dialog dialog) {
		TextView message = (TextView) dialog.findViewById(R.id.id_dialog_message);
		// Null when the dialog has no message view; waitForDialog calls equals on the expected
		// text, so a null here just fails the match.
		return message == null ? null : message.getText().toString();
	}

	/** Waits for a dialog with the message to show, and gives it. */
	private static Dialog waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && message.equals(message(dialog));
			}
		});
		// Returns the latest dialog again rather than the one that matched; the two are the same
		// unless another dialog opens in between.
		return ShadowDialog.getLatestDialog();
	}

	private JsonObject user(String email) {
		return mServer.findUser(email);
	}

	private long coins(String email) {
		return user(email).getAsJsonObject("finance").get("coin_count").getAsLong();
	}

	@Test
	public void upgradeScreenBuysTheChosenMonths() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		UpgradeVipActivity upgrade = Robolectric.buildActivity(UpgradeVipActivity.class).setup().get();
		upgrade.findViewById(R.id.id_vip_item_four_view).performClick();
		// Clicking item four selects its radio and clears item one's, so only one option is
		// chosen.
		assertTrue(upgrade.findViewById(R.id.id_vip_item_four_radio_btn).isSelected());
		assertTrue(!upgrade.findViewById(R.id.id_vip_item_one_radio_btn).isSelected());
		upgrade.findViewById(R.id.id_buy_vip_btn).performClick();
		waitForDialog("VIP开通成功").findViewById(R.id.id_dialog_positive_btn).performClick();
		// Runs tasks posted to the main looper by the dialog button before the server state is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40000, coins("fan@liveshow.example"));
		// Integer division drops the leftover part of a day, so the result is whole days
		// remaining.
		long days = (user("fan@liveshow.example").get("vip_expires").getAsLong() - System.currentTimeMillis()) / DAY;
		// the seeded VIP had 30 days left: the twelve months are added to them
		assertEquals(389, days);

		// three months: the server takes that option's price
		upgrade.findViewById(R.id.id_vip_item_two_view).performClick();
		upgrade.findViewById(R.id.id_buy_vip_btn).performClick();
		// The balance drops from 40000 to 37200, so the three-month option costs 2800 coins; the
		// wait covers the purchase finishing asynchronously.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coins("fan@liveshow.example") == 37200;
			}
		});
	}

	@Test
	public void buyVipWithTooFewCoinsOffersRecharge() throws Exception {
		loginAs("star1@liveshow.example", "star123");
		BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
		buy.findViewById(R.id.id_buy_vip_btn).performClick();
		// With too few coins the prompt offers only the recharge button, hides the negative one,
		// and the server user gains no vip property.
		Dialog prompt = waitForDialog("金币不足，请先充值");
		assertEquals("去充值", ((TextView) prompt.findViewById(R.id.id_dialog_positive_btn)).getText().toString());
		assertEquals(View.GONE, prompt.findViewById(R.id.id_dialog_negative_btn).getVisibility());
		assertTrue(!user("star1@liveshow.example").has("vip"));
	}

	@Test
	public void extremeVipIsReachedFromTheUpgradeScreenAndChecksTheLevel() throws Exception {
		// Gives star1 20000 coins so that, after the level check refuses the purchase, the balance
		// assertion shows it untouched.
		user("star1@liveshow.example").getAsJsonObject("finance").addProperty("coin_count", 20000);
		loginAs("star1@liveshow.example", "star123");
		UpgradeVipActivity upgrade = Robolectric.buildActivity(UpgradeVipActivity.class).setup().get();
		upgrade.findViewById(R.id.id_upgrade_extreme_vip).performClick();
		// The upgrade screen starts BuyVipActivity with is_upgrade_extreme_vip set; the same
		// intent is then reused to open the buy screen for two users.
		Intent extreme = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BuyVipActivity.class.getName(), extreme.getComponent().getClassName());
		assertTrue(extreme.getBooleanExtra("is_upgrade_extreme_vip", false));

		Activity low = Robolectric.buildActivity(BuyVipActivity.class, extreme).setup().get();
		low.findViewById(R.id.id_buy_vip_btn).performClick();
		waitForDialog("富豪等级达到10级才能开通至尊VIP");
		assertEquals(20000, coins("star1@liveshow.example"));

		// Logged in as fan, a new screen built from the same intent completes the purchase and
		// sets vip to SUPER_VIP.
		loginAs("fan@liveshow.example", "fan123");
		Activity rich = Robolectric.buildActivity(BuyVipActivity.class, extreme).setup().get();
		rich.findViewById(R.id.id_buy_vip_btn).performClick();
		waitForDialog("VIP开通成功");
		assertEquals("SUPER_VIP", user("fan@liveshow.example").get("vip").getAsString());
		assertEquals(49000, coins("fan@liveshow.example"));
	}

	@Test
	public void mountShopListsAndSellsMountsThatShowInMyZone() throws Exception {
		// 10000 coins here and 2000 left after the purchase means the Ferrari mount costs 8000.
		user("star1@liveshow.example").getAsJsonObject("finance").addProperty("coin_count", 10000);
		loginAs("star1@liveshow.example", "star123");
		// Drops the cached mount list before the screen is built, so what it shows does not come
		// from an entry left in the cache singleton.
		CacheUtils.getInstance().remove("MountMall");
		final MountMallActivity mall = Robolectric.buildActivity(MountMallActivity.class).setup().get();
		final ListView list = ((RefreshLoadLayout) mall.findViewById(R.id.refresh_load_layout)).getListView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four mounts are listed; index 3 is the VIP-only one and index 2 the Ferrari.
				return list.getAdapter().getCount() == 4;
			}
		});
		// the VIP-only mount, for a user without VIP
		list.getAdapter().getView(3, null, list).findViewById(R.id.id_button_buy).performClick();
		// The refusal is read right after the click with no wait, so the screen raises it
		// synchronously.
		assertEquals("只有VIP才能购买该坐骑", message(ShadowDialog.getLatestDialog()));

		list.getAdapter().getView(2, null, list).findViewById(R.id.id_button_buy).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定购买坐骑法拉利吗？", message(confirm));
		confirm.findViewById(R.id.id_dialog_positive_btn).performClick();
		waitForDialog("恭喜您获得坐骑法拉利");
		assertEquals(2000, coins("star1@liveshow.example"));
		// The bought mount is stored under key "2" in the server user's cars object.
		assertTrue(user("star1@liveshow.example").getAsJsonObject("cars").has("2"));

		// the refreshed balance no longer covers it
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the cached UserInfo to show 2000 coins; the second attempt then gets
				// the insufficient-coins message without any wait.
				return ((com.xiuba.lib.model.UserInfoResult) CacheUtils.getInstance().get("UserInfo")).getData().getFinance().getCoinCount() == 2000;
			}
		});
		list.getAdapter().getView(2, null, list).findViewById(R.id.id_button_buy).performClick();
		assertEquals("金币不足，请先充值", message(ShadowDialog.getLatestDialog()));

		final UserZoneActivity zone = Robolectric.buildActivity(UserZoneActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The user zone's motoring row ends up with one child, the mount just bought.
				return ((TableRow) zone.findViewById(R.id.id_user_info_Motoring_row)).getChildCount() == 1;
			}
		});
	}
}
