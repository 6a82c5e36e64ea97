/*
 * Exercises the coin centre's daily sign-in and mission pages end to end. Robolectric drives the
 * UI, while the server behind mServer checks auth codes, pays coins and keeps the sign and claim
 * records. open reaches CoinMissionActivity the way a user does, and confirmAuthCode answers the
 * code dialog that each claim here goes through. coins reads the balance held by UserInfoHolder,
 * so the tests can wait for a payment to arrive. claim goes straight to the server to show that it
 * enforces the same rules as the pages. The expected sums show fan2 starting at 3000 coins and fan
 * at 50000.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.fragment.DailyAttendanceFragment;
import com.rallerex.activity.pay.PayActivity;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MissionTest extends ServerTest {

	/** Opens the coin centre's daily sign-in (0) or missions (1) item, as the user does. */
	private CoinMissionActivity open(int item) {
		// Dropping the cached sign list makes the daily page fetch it again, so the waits on that
		// key below see a fresh answer.
		CacheUtils.getInstance().remove("day_signed_list_key");
		StarCoinCenterActivity centre = Robolectric.buildActivity(StarCoinCenterActivity.class).setup().get();
		// Item 0 picks the daily sign-in entry and any other value picks the missions entry. The
		// centre only records the start, and the page is built from the asserted intent.
		centre.findViewById(item == 0 ? R.id.id_daily_attendance_item : R.id.id_coin_mission_item).performClick();
		Intent intent = shadowOf(centre).getNextStartedActivity();
		assertEquals(CoinMissionActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume in one go, which is why the missions page needs
		// the extra pause and resume below.
		ActivityController<CoinMissionActivity> controller = Robolectric.buildActivity(CoinMissionActivity.class, intent).setup();
		if (item == 1) {
			// the host runs the looper between the start's steps, so the list may come back before the
			// page shows, which the page drops; coming back to the page reloads it
			controller.pause().resume();
		}
		return controller.get();
	}

	/** Types the code that the dialog shows (or the given wrong one) and confirms. */
	private void confirmAuthCode(String wrong) throws Exception {
		// The dialog is the one the last claim click opened, and its code view fills in once the
		// server's code arrives.
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		final TextView code = (TextView) dialog.findViewById(R.id.auth_code_text);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The code is four characters, so a length of 4 means it has arrived.
				return code.getText().length() == 4;
			}
		});
		((EditText) dialog.findViewById(R.id.auth_code_input)).setText(wrong != null ? wrong : code.getText());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * This reads the locally held balance, so it changes only after the app refreshes the user
	 * info following a payment.
	 */
	private long coins() {
		return UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount();
	}

	private static String month() {
		// The format is yyyyMM, the prefix the server's sign records use.
		return new SimpleDateFormat("yyyyMM").format(new Date());
	}

	@Test
	public void signingTodayTakesTheAuthCodeAndPaysCoins() throws Exception {
		loginAs("fan2@liveshow.example", "fan123");
		CoinMissionActivity activity = open(0);
		assertEquals("每日签到", activity.getSupportActionBar().getTitle().toString());
		final GridView grid = (GridView) activity.findViewById(R.id.id_daily_attendance_gridview);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// This is the grid index of today's cell: an offset of seven cells, then one blank cell
		// per weekday before the 1st, then the day. For a month whose 1st is a Tuesday
		// (DAY_OF_WEEK 3), the 10th is 7 + 2 + 9 = 18.
		final int today = 7 + first.get(Calendar.DAY_OF_WEEK) - 1 + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The grid is filled from the sign list, so the cell is read only once that list
				// is cached.
				return CacheUtils.getInstance().contains("day_signed_list_key");
			}
		});
		// getView with no convertView builds a fresh cell from the adapter's current data, which
		// is why the later check builds another one.
		View cell = grid.getAdapter().getView(today, null, grid);
		assertEquals("签到", ((TextView) cell.findViewById(R.id.sign_item_text)).getText().toString());

		// a wrong code is refused and nothing is paid
		cell.performClick();
		confirmAuthCode("0000");
		waitForToast("验证码错误");
		// fan2 still has 3000 coins, so the wrong code paid nothing.
		assertEquals(3000, coins());

		cell.performClick();
		confirmAuthCode(null);
		waitForToast("领取成功");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View cell = grid.getAdapter().getView(today, null, grid);
				// Signing pays 20 coins, so 3000 becomes 3020, and the rebuilt cell must show the
				// signed label.
				return "已签".equals(((TextView) cell.findViewById(R.id.sign_item_text)).getText().toString()) && coins() == 3020;
			}
		});
		// The server records exactly one sign.
		assertEquals(1, mServer.findUser("fan2@liveshow.example").getAsJsonArray("signs").size());
	}

	/** fan2 has signed on the month's first three days, and logs in. */
	private void signThreeDaysAndLogin() throws Exception {
		JsonArray signs = new JsonArray();
		for (String day : new String[]{"01", "02", "03"}) {
			// Each entry is a yyyyMMdd key for the 1st, 2nd and 3rd of the current month.
			signs.add(month() + day);
		}
		// The signs are written to the server's user record before logging in, so they are in
		// place when the page asks for them.
		mServer.findUser("fan2@liveshow.example").add("signs", signs);
		loginAs("fan2@liveshow.example", "fan123");
	}

	@Test
	public void streakAwardsNeedTheirDaysAndAreClaimedOnce() throws Exception {
		signThreeDaysAndLogin();
		CoinMissionActivity activity = open(0);
		final Button three = (Button) activity.findViewById(R.id.id_get_sign3day_award_btn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return three.getVisibility() == View.VISIBLE;
			}
		});
		// Three signs meet the 3-day award but not the 7-day one. The 7-day button stays
		// invisible, yet a click on it still gets the not-enough-days toast.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_get_sign7day_award_btn).getVisibility());
		activity.findViewById(R.id.id_get_sign7day_award_btn).performClick();
		assertEquals("签到天数不够，还不能领取", ShadowToast.getTextOfLatestToast());
		// the server keeps the same threshold
		assertFalse(claim("sign/award", 2).isSuccess());

		// The 3-day award goes through the same code dialog as signing.
		three.performClick();
		confirmAuthCode(null);
		waitForToast("领取成功");
		// After the claim the button shows the claimed label and is disabled, so it can't be
		// pressed again.
		assertEquals("已领取", three.getText().toString());
		assertFalse(three.isEnabled());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The 3-day award pays 50 coins, so 3000 becomes 3050.
				return coins() == 3050;
			}
		});
		// Award 1 is the 3-day award, and the server refuses it a second time.
		assertFalse(claim("sign/award", 1).isSuccess());
		// reopened, the page shows it claimed
		final Button again = (Button) Robolectric.buildActivity(CoinMissionActivity.class, activity.getIntent()).setup().get()
				.findViewById(R.id.id_get_sign3day_award_btn);
		// A second page built from the same intent shows the claimed label, so the state outlives
		// the first page.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已领取".equals(again.getText().toString());
			}
		});
		// The server's own balance agrees: one 50-coin award and nothing paid twice.
		assertEquals(3050, mServer.findUser("fan2@liveshow.example").getAsJsonObject("finance").get("coin_count").getAsLong());
	}

	@Test
	public void pageMadeAgainOrGoneTakesItsAnswers() throws Exception {
		signThreeDaysAndLogin();
		// the missions page is gone before its first-recharge answer comes (the server answers
		// nobody while the test holds it)
		synchronized (mServer) {
			// The missions page is set up and destroyed while the lock is held, so its request can
			// only be answered after the page is gone. The steps below run with that late answer
			// arriving.
			Robolectric.buildActivity(CoinMissionActivity.class, new Intent().putExtra(CoinMissionActivity.INTENT_PAGE_INDEX, 1))
					.setup().pause().stop().destroy();
		}
		// Clearing the sign list again means the wait below depends on the new page's own fetch.
		CacheUtils.getInstance().remove("day_signed_list_key");
		// Built with no page index, the activity opens on the daily page, where the 3-day award
		// button is found.
		ActivityController<CoinMissionActivity> controller = Robolectric.buildActivity(CoinMissionActivity.class).setup();
		final Button three = (Button) controller.get().findViewById(R.id.id_get_sign3day_award_btn);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return three.getVisibility() == View.VISIBLE;
			}
		});
		// a daily page whose view is made again (as back from a back stack) shows the month once
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		// A second daily fragment goes into the free-coin container. Detaching and re-attaching it
		// rebuilds its view on the same instance. The same adapter keeping its count shows the
		// cells are not added a second time.
		DailyAttendanceFragment page = new DailyAttendanceFragment();
		fragments.beginTransaction().add(R.id.id_free_coin_view, page).commitNow();
		ListAdapter grid = ((GridView) page.getView().findViewById(R.id.id_daily_attendance_gridview)).getAdapter();
		int cells = grid.getCount();
		fragments.beginTransaction().detach(page).commitNow();
		fragments.beginTransaction().attach(page).commitNow();
		assertEquals(cells, grid.getCount());
		// the award is paid though the page is gone before the answer comes
		three.performClick();
		confirmAuthCode(null);
		synchronized (mServer) {
			// While the lock is held, idling the looper sends the claim and the page is destroyed
			// before the server can answer. The wait below then sees the payment reach
			// UserInfoHolder anyway.
			shadowOf(Looper.getMainLooper()).idle();
			controller.pause().stop().destroy();
		}
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return coins() == 3050;
			}
		});
	}

	/** Claims straight from the server (sign/award or mission/complete), with a freshly issued code. */
	private BaseResult claim(String path, Object what) {
		// The auth_code request makes the server issue a code, and issuedAuthCode(20002) then
		// reads back the code issued to user 20002. The tests call claim only with fan2 logged in.
		new com.xiuba.sdk.request.RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/auth_code")
				.appendPath(UserInfoHolder.getAccessToken()).executeSync();
		// what becomes a path segment: an award number for sign/award, or a mission key for
		// mission/complete.
		return new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), path)
				.appendPath(UserInfoHolder.getAccessToken()).appendPath(what)
				.addParam("auth_code", mServer.issuedAuthCode(20002)).executeSync();
	}

	@Test
	public void missionsShowTheirStateOpenTheirTasksAndAreClaimed() throws Exception {
		// Clearing the recharge records makes the money mission show as not done.
		mServer.recharges.clear();
		loginAs("fan@liveshow.example", "fan123");
		final CoinMissionActivity activity = open(1);
		assertEquals("金币任务", activity.getSupportActionBar().getTitle().toString());
		final ListAdapter missions = missions(activity);
		// edit_nick, add_following, send_gift, money: the fan follows a star, has sent gifts and (records cleared) not recharged
		String[] states = {"去完成", "领取", "领取", "去完成"};
		for (int i = 0; i < 4; i++) {
			assertEquals(states[i], button(missions, i).getText().toString());
		}
		assertEquals("奖励50金币", ((TextView) missions.getView(1, null, null).findViewById(R.id.id_coin_number)).getText().toString());
		// Rows 0 and 3 open task screens, while rows 1 and 2 are claimable, so only 0 and 3 are
		// clicked and their null entries are never read.
		Class<?>[] tasks = {SetNickNameActivity.class, null, null, PayActivity.class};
		for (int i : new int[]{0, 3}) {
			button(missions, i).performClick();
			assertEquals(tasks[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}

		// Claiming row 1 pays its 50 coins, so 50000 becomes 50050. The row then reads as
		// completed while row 2 stays claimable.
		button(missions, 1).performClick();
		confirmAuthCode(null);
		waitForToast("领取成功");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已完成".equals(button(missions, 1).getText().toString()) && coins() == 50050;
			}
		});
		assertEquals("领取", button(missions, 2).getText().toString());
	}

	/** The mission list, once the server's four missions are in. */
	private static ListAdapter missions(CoinMissionActivity activity) throws Exception {
		// The adapter is taken once and its count rises to 4 when the answer arrives, so the same
		// object is returned after the wait.
		final ListAdapter missions = ((RefreshLoadLayout) activity.findViewById(R.id.id_mission_list)).getListView().getAdapter();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return missions.getCount() == 4;
			}
		});
		return missions;
	}

	private static Button button(ListAdapter missions, int position) {
		// Each call builds a fresh row view, so the button reflects the adapter's current state,
		// which the waits above rely on.
		return (Button) missions.getView(position, null, null).findViewById(R.id.id_task_item_img);
	}

	@Test
	public void sendGiftTaskGoesBackToTheMainScreen() throws Exception {
		loginAs("fan2@liveshow.example", "fan123");
		// With the gift records cleared, the send-gift row offers its task rather than a claim,
		// and that task goes back to MainActivity with intent_send_gift set.
		mServer.giftRecords.clear();
		final CoinMissionActivity activity = open(1);
		final ListAdapter missions = missions(activity);
		button(missions, 2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("intent_send_gift", false));
		// a mission not done is not paid; a new nick name does edit_nick
		assertFalse(claim("mission/complete", "edit_nick").isSuccess());
		// Changing the nick name through user/edit completes edit_nick on the server. The first
		// claim after it is paid and a repeat is refused.
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/edit")
				.appendPath(UserInfoHolder.getAccessToken()).addParam("nick_name", "新名字").executeSync();
		assertTrue(claim("mission/complete", "edit_nick").isSuccess());
		assertFalse(claim("mission/complete", "edit_nick").isSuccess());
	}

	@Test
	public void firstRechargeBannerOpensItsLink() throws Exception {
		loginAs("fan2@liveshow.example", "fan123");
		HashMap<String, String> properties = new HashMap<String, String>();
		// The value holds a label and a link separated by '*', and only the link part reaches the
		// banner's intent below.
		properties.put("first_charge_Marquee_tip", "首充有礼*https://liveshow.example/first");
		CacheUtils.getInstance().put("properties_list", properties);
		CoinMissionActivity activity = open(1);
		final View banner = activity.findViewById(R.id.first_recharge_mission);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});
		// The entry is removed once the banner shows, so it does not stay in the cache after this
		// test.
		CacheUtils.getInstance().remove("properties_list");
		assertEquals("首次充值任意金额，额外赠送10%星币", ((TextView) activity.findViewById(R.id.first_recharge_text)).getText().toString());
		banner.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://liveshow.example/first", intent.getStringExtra("click_url"));
		assertEquals("首充奖励", intent.getStringExtra("title"));
	}
}
