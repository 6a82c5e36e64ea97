/*
 * Robolectric tests of each payment screen against the stub server and the Billing and PayRoutes
 * helpers: amount checks, install prompts for missing payment apps, login redirects for guests and
 * the coins credited on success. In these tests a payment made without a prior Billing.payNext
 * call reports failure and leaves the fan's server balance at 50000, and a phone card is refused
 * until PayRoutes.acceptCard accepts its number and password. Coins are checked in two places:
 * serverCoins reads the stub server's user JSON and cachedCoins the client's UserInfoHolder, which
 * catches up later, hence waitForCachedCoins.
 */
package com.rallerex.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.activity.BannerActivity;
import com.rallerex.activity.activity.LoginActivity;
import com.rallerex.activity.activity.RechargeListActivity;
import com.vsofo.vpaysmszf.MActivity_vpaysmszf;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.Billing;
import stubserver.PayRoutes;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends ServerTest {
	private static final String FAN = "fan@liveshow.example";

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitForVisible(final View view) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Registers a package with the shadow package manager, with a set version code, so a screen
	 * that checks whether the payment app is installed finds it.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = 10;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private long serverCoins() {
		return mServer.findUser(FAN).getAsJsonObject("finance").get("coin_count").getAsLong();
	}

	private static long cachedCoins() {
		// Reads the client's cached user info rather than the server, so it can lag behind
		// serverCoins until the client refreshes it.
		return UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount();
	}

	private static void waitForCachedCoins(final long coins) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cachedCoins() == coins;
			}
		});
	}

	private static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void payScreenOpensEachMethodAndTheAwardBanner() {
		HashMap<String, String> properties = new HashMap<String, String>();
		// The value is a label and a link joined by '*': the screen shows "首充送豪礼" on the award
		// banner and passes "award.html" as click_url.
		properties.put("first_charge_Marquee_tip", "首充送豪礼*award.html");
		CacheUtils.getInstance().put("properties_list", properties);
		PayActivity pay = open(PayActivity.class);
		// buttons and screens are paired by index, so both arrays must keep the same length and
		// order; each click must start the screen at the same position.
		int[] buttons = {R.id.pay_by_alipay, R.id.pay_by_tenpay, R.id.pay_by_bank_card, R.id.pay_by_handset,
				R.id.pay_by_handset_card, R.id.pay_by_computer, R.id.id_recharge_award};
		Class<?>[] screens = {AlipayActivity.class, TenpayActivity.class, UPPayActivity.class, SmsPayActivity.class,
				HandsetCardPayActivity.class, ComputerPayActivity.class, BannerActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(pay, buttons[i]);
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own intent.
			Intent next = shadowOf(pay).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		assertEquals("首充送豪礼", text(pay, R.id.id_recharge_award).getText().toString());
		// The award banner is clicked once more, outside the loop, to check the extras of its
		// intent.
		click(pay, R.id.id_recharge_award);
		Intent banner = shadowOf(pay).getNextStartedActivity();
		assertEquals("award.html", banner.getStringExtra("click_url"));
		assertEquals(str(R.string.recharge_award_title), banner.getStringExtra("title"));

		CacheUtils.getInstance().remove("properties_list");
		// With no properties entry, a freshly opened pay screen hides the award banner.
		assertEquals(View.GONE, open(PayActivity.class).findViewById(R.id.id_recharge_award).getVisibility());
	}

	@Test
	public void alipayChecksAmountsAsksInstallAnswersUnpaidAndPaysWhenMadeTo() throws Exception {
		// Empties the server's recharge records so the records list later holds only this test's
		// recharge.
		mServer.recharges.clear();
		loginAs(FAN, "fan123");
		AlipayActivity alipay = open(AlipayActivity.class);
		waitForVisible(alipay.findViewById(R.id.first_recharge_award));
		assertEquals("首次充值任意金额，额外赠送10%星币", text(alipay, R.id.first_recharge_award).getText().toString());
		// The fan's seeded balance is 50000 and user id 20001.
		assertEquals("50000", text(alipay, R.id.id_coin_count_textview).getText().toString());
		assertEquals("20001", text(alipay, R.id.user_id).getText().toString());

		// Amount checks in order: nothing chosen gives select_amount, 250 gives money_put_error,
		// 50100 gives money_put_max, and 300 passes them.
		click(alipay, R.id.recharge);
		assertEquals(str(R.string.select_amount), ShadowToast.getTextOfLatestToast());
		text(alipay, R.id.select_money6).setText("250");
		click(alipay, R.id.recharge);
		assertEquals(str(R.string.money_put_error), ShadowToast.getTextOfLatestToast());
		text(alipay, R.id.select_money6).setText("50100");
		click(alipay, R.id.recharge);
		assertEquals(str(R.string.money_put_max), ShadowToast.getTextOfLatestToast());

		text(alipay, R.id.select_money6).setText("300");
		click(alipay, R.id.recharge);
		// With the amount accepted but no Alipay package installed, the screen asks to install
		// instead of paying.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("完成支付需要安装支付宝，是否安装？", shadowOf(prompt).getMessage().toString());

		install("com.alipay.android.app");
		click(alipay, R.id.recharge);
		// Installed but not made to pay, the attempt reports failure and the server balance is
		// unchanged.
		waitForToast(str(R.string.recharge_tip_failure));
		assertEquals(50000, serverCoins());

		// a preset amount skips the typed-amount checks; paid, the first recharge brings 10% more
		Billing.payNext();
		click(alipay, R.id.select_money1);
		assertEquals("10", text(alipay, R.id.select_money6).getText().toString());
		click(alipay, R.id.recharge);
		waitForToast(str(R.string.recharge_tip_success));
		// The preset 10 gives 1000 coins and the 10% first-recharge bonus adds 100, so 50000
		// becomes 51100.
		assertEquals(50000 + 1000 + 100, serverCoins());
		// The cached balance is polled because the client updates it only after the server has
		// changed.
		waitForCachedCoins(51100);
		AlipayActivity again = open(AlipayActivity.class);
		// After a first recharge, a freshly opened screen hides the first-recharge award.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.findViewById(R.id.first_recharge_award).getVisibility() == View.GONE;
			}
		});
		// the paid recharge lists in the records
		final ListView records = ((RefreshLoadLayout) open(RechargeListActivity.class).findViewById(R.id.lv_recharge_record)).getListView();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return records.getAdapter().getCount() == 1;
			}
		});
		assertEquals("支付宝", ((TextView) records.getAdapter().getView(0, null, records).findViewById(R.id.recharge_type)).getText().toString());
	}

	@Test
	public void tenpayUsesTypedOrPickedAmountAndNeedsLoginAndService() throws Exception {
		TenpayActivity tenpay = open(TenpayActivity.class);
		click(tenpay, R.id.recharge);
		// As a guest the screen toasts please_login and starts LoginActivity instead of checking
		// the amount.
		assertEquals(str(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(tenpay).getNextStartedActivity().getComponent().getClassName());
		// without a login the award request fails and the award stays hidden
		assertEquals(View.GONE, tenpay.findViewById(R.id.first_recharge_award).getVisibility());

		loginAs(FAN, "fan123");
		tenpay = open(TenpayActivity.class);
		click(tenpay, R.id.recharge);
		assertEquals(str(R.string.select_amount), ShadowToast.getTextOfLatestToast());
		text(tenpay, R.id.select_money6).setText("12.5");
		// The coin preview follows the typed amount: 12.5 shows 1250 coins, 100 per unit; picking
		// select_money2 selects it and replaces the preview with 5000.
		assertEquals(tenpay.getString(R.string.recharge_coin, 1250), text(tenpay, R.id.recharge_star_coin).getText().toString());
		click(tenpay, R.id.select_money2);
		assertTrue(tenpay.findViewById(R.id.select_money2).isSelected());
		assertEquals(tenpay.getString(R.string.recharge_coin, 5000), text(tenpay, R.id.recharge_star_coin).getText().toString());

		click(tenpay, R.id.recharge);
		// Without the Tenpay service installed, recharge starts an intent whose data path ends in
		// tenpay_service.apk instead of paying.
		Intent installer = shadowOf(tenpay).getNextStartedActivity();
		assertTrue(installer.getData().getPath().endsWith("tenpay_service.apk"));

		install("com.tenpay.android.service");
		click(tenpay, R.id.recharge);
		// Installed but not made to pay, Tenpay answers with this toast and no coins are added.
		waitForToast("支付未完成");
		assertEquals(50000, serverCoins());
	}

	@Test
	public void unionPayAsksForPluginThenShowsThePluginsAnswer() throws Exception {
		loginAs(FAN, "fan123");
		UPPayActivity uppay = open(UPPayActivity.class);
		text(uppay, R.id.select_money6).setText("100");
		click(uppay, R.id.recharge);
		// This install prompt is polled for, unlike the Alipay one, which is read right after the
		// click.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "完成购买需要安装银联支付控件，是否安装？".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});

		install("com.unionpay.uppay");
		// The first plugin round is unpaid and fails; after Billing.payNext the second succeeds,
		// and an amount of 100 adds 10000 coins.
		assertEquals("支付失败！", payWithPlugin(uppay));
		assertEquals(50000, serverCoins());
		Billing.payNext();
		assertEquals("支付成功！", payWithPlugin(uppay));
		assertEquals(50000 + 10000, serverCoins());
	}

	/** Presses recharge, runs the plugin screen it opens and hands its answer back, as the host would. */
	private static String payWithPlugin(UPPayActivity uppay) throws Exception {
		// Clears recorded alert dialogs so the message read at the end belongs to this attempt,
		// not to the earlier install prompt.
		ShadowAlertDialog.reset();
		click(uppay, R.id.recharge);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Peeking leaves the intent in place for the get call after the wait.
				return shadowOf(uppay).peekNextStartedActivityForResult() != null;
			}
		});
		Intent plugin = shadowOf(uppay).getNextStartedActivityForResult().intent;
		Activity pluginScreen = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, plugin).setup().get();
		// The result code is always RESULT_OK here; the outcome the screen shows comes from the
		// result intent the plugin screen set.
		shadowOf(uppay).receiveResult(plugin, Activity.RESULT_OK, shadowOf(pluginScreen).getResultIntent());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void smsPayShowsCoinsForTheAmountAndTheSdkAnswer() throws Exception {
		SmsPayActivity sms = open(SmsPayActivity.class);
		// Even a guest sees 250 coins for the default amount; recharge then asks to log in.
		assertEquals(sms.getString(R.string.exchange_output_number, 250), text(sms, R.id.recharge_star_coin).getText().toString());
		click(sms, R.id.btn_recharge);
		assertEquals(str(R.string.please_login), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());

		loginAs(FAN, "fan123");
		click(sms, R.id.select_money_10);
		// Choosing select_money_10 shows 500 coins, and the paid SDK round adds the same 500 on
		// the server.
		assertEquals(sms.getString(R.string.exchange_output_number, 500), text(sms, R.id.recharge_star_coin).getText().toString());
		Billing.payNext();
		click(sms, R.id.btn_recharge);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for the screen to start the SMS SDK activity, which can happen after the
				// click returns.
				return shadowOf(sms).peekNextStartedActivity() != null;
			}
		});
		Intent sdk = shadowOf(sms).getNextStartedActivity();
		assertEquals(MActivity_vpaysmszf.class.getName(), sdk.getComponent().getClassName());
		// The toast and the server credit are checked right after this setup, with no wait.
		Robolectric.buildActivity(MActivity_vpaysmszf.class, sdk).setup();
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(50000 + 500, serverCoins());
	}

	@Test
	public void phoneCardChecksInputOffersCardValuesAndShowsCardStatus() throws Exception {
		loginAs(FAN, "fan123");
		HandsetCardPayActivity card = open(HandsetCardPayActivity.class);
		text(card, R.id.mCardNo).setText("123");
		// Typed text shows the delete button, which clears the card number field.
		assertEquals(View.VISIBLE, card.findViewById(R.id.CardNo_delete_btn).getVisibility());
		click(card, R.id.CardNo_delete_btn);
		assertEquals("", text(card, R.id.mCardNo).getText().toString());
		click(card, R.id.recharge);
		// Missing card number or password is reported first; the amount is checked only once both
		// are filled in.
		assertEquals("卡号或密码不能为空", ShadowToast.getTextOfLatestToast());

		text(card, R.id.mCardNo).setText("1111");
		text(card, R.id.mCardPwd).setText("2222");
		click(card, R.id.recharge);
		assertEquals(str(R.string.select_amount), ShadowToast.getTextOfLatestToast());

		// the telecom card offers only 50 and 100
		((Spinner) card.findViewById(R.id.spinner_card)).setSelection(2);
		// Idles the main looper so the spinner's selection callback runs and updates the amount
		// buttons before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("50元", text(card, R.id.card_select_money1).getText().toString());
		assertEquals(View.GONE, card.findViewById(R.id.card_select_money3).getVisibility());

		click(card, R.id.card_select_money1);
		click(card, R.id.recharge);
		// A card the stub does not accept is refused, with no coins added.
		waitForToast("卡号卡密不正确！");
		assertEquals(50000, serverCoins());

		// From here on the stub accepts this number and password pair.
		PayRoutes.acceptCard("1111", "2222");
		click(card, R.id.recharge);
		waitForToast("冲值成功！");
		// On success the password field is cleared; 50 adds 5000 coins on the server and, after a
		// refresh, in the cache.
		assertEquals("", text(card, R.id.mCardPwd).getText().toString());
		assertEquals(50000 + 5000, serverCoins());
		waitForCachedCoins(55000);
	}

	@Test
	public void alipayUnionPayCardAndComputerScreensOpenForAGuest() {
		// Without a login these screens show zero coins and an empty user id, and the computer
		// screen shows an empty user name.
		for (Activity screen : new Activity[] {open(AlipayActivity.class), open(UPPayActivity.class), open(HandsetCardPayActivity.class)}) {
			assertEquals("0", text(screen, R.id.id_coin_count_textview).getText().toString());
			assertEquals("", text(screen, R.id.user_id).getText().toString());
		}
		assertEquals("", text(open(ComputerPayActivity.class), R.id.user_name).getText().toString());
	}

	@Test
	public void computerPayShowsTheUserIdToPayFor() throws Exception {
		loginAs(FAN, "fan123");
		ComputerPayActivity computer = open(ComputerPayActivity.class);
		// The expected text is built from the fan's id 20001 passed as a long.
		assertEquals(computer.getString(R.string.pay_user, 20001L), text(computer, R.id.user_name).getText().toString());
		click(computer, R.id.select_other_recharge);
		// Choosing another recharge method finishes the screen and starts nothing.
		assertTrue(computer.isFinishing());
		assertNull(shadowOf(computer).getNextStartedActivity());
	}
}
