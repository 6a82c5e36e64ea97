/*
 * Exercises the settings screen against the stub server. Its switches write to the shared
 * preferences and show toasts. Hiding for super VIP users is sent to the server and rolled back
 * when the server refuses it, while other users are offered the upgrade screen. Logout clears the
 * cached user and ends the server session, and the next account must not see the previous one's
 * cached reminders, favourites or family. An account from the QQ login button has no password to
 * change, and guests go to login and then back to the main screen. Each test logs in through the
 * shared base class before building the screens it uses.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.RemindListResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.FamilyUtils;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.sdk.request.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageRoutes;

/** Needs SettingsActivity in the build (it waits on the login and VIP screens: see the pom's excludes). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {

	private SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void switchesAreKeptWithTheirToasts() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		SettingsActivity activity = open();
		activity.findViewById(R.id.settings_enter_message_switcher_layout).performClick();
		assertEquals("已关闭进场消息", ShadowToast.getTextOfLatestToast());
		// getBoolean is given true as its default, so the assertion passes only if the click
		// stored false explicitly.
		assertFalse(PrefsManager.getPreferences().getBoolean("show_enter_message", true));
		assertFalse(MarqueeSettings.isEnterMessageEnabled());
		// The gift switch is still on, so each switch changes only its own setting.
		assertTrue(MarqueeSettings.isGiftEnabled());
		activity.findViewById(R.id.settings_gift_switcher_layout).performClick();
		assertFalse(MarqueeSettings.isGiftEnabled());
		// Only the last toast is checked, because getTextOfLatestToast returns just the latest
		// one.
		activity.findViewById(R.id.settings_broadcast_switcher_layout).performClick();
		activity.findViewById(R.id.id_settings_live_notify_layout).performClick();
		assertEquals("已关闭关注主播开播提醒", ShadowToast.getTextOfLatestToast());
		assertFalse(PrefsManager.getPreferences().getBoolean("show_broadcast_marquee", true));
		assertFalse(PrefsManager.getPreferences().getBoolean("favorite_star_online_hint", true));
		// kept for the next visit
		assertFalse(((CheckBox) open().findViewById(R.id.settings_gift_checkbox)).isChecked());
	}

	@Test
	public void superVipHidingIsStoredAndAFailureIsNotResent() throws Exception {
		// The user is made super VIP on the server before login, so the login brings that status
		// in.
		mServer.findUser("fan@liveshow.example").addProperty("vip", "SUPER_VIP");
		loginAs("fan@liveshow.example", "fan123");
		SettingsActivity activity = open();
		CheckBox box = (CheckBox) activity.findViewById(R.id.id_settings_vip_hide_checkbox);
		activity.findViewById(R.id.id_settings_vip_hide_layout).performClick();
		// The setting goes to the server in the background, so the test waits for the property to
		// appear on the user.
		waitFor(() -> mServer.findUser("fan@liveshow.example").has("vip_hiding"));
		assertTrue(mServer.findUser("fan@liveshow.example").get("vip_hiding").getAsBoolean());
		assertTrue(box.isChecked());

		// the server refuses (no longer super VIP): the box goes back once and stays
		mServer.findUser("fan@liveshow.example").addProperty("vip", "COMMON_VIP");
		// This click tries to clear the box, and the server refuses because the user is now a
		// common VIP.
		activity.findViewById(R.id.id_settings_vip_hide_layout).performClick();
		waitFor(() -> box.isChecked());
		// The two sleep-and-idle rounds give a resent request time to come back and be handled.
		// The box must still be checked after both rounds.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.isChecked());
	}

	@Test
	public void othersAreOfferedSuperVip() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		SettingsActivity activity = open();
		activity.findViewById(R.id.id_settings_vip_hide_layout).performClick();
		// The user is not super VIP, so the click leaves the box unchecked and shows a dialog
		// instead.
		assertFalse(((CheckBox) activity.findViewById(R.id.id_settings_vip_hide_checkbox)).isChecked());
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_positive_btn).performClick();
		assertEquals(UpgradeVipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutConfirmedEndsTheSession() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// The token is kept so the server session can be checked after logout.
		String token = (String) CacheUtils.getInstance().get("AccessToken");
		SettingsActivity activity = open();
		activity.findViewById(R.id.id_settings_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_positive_btn).performClick();
		// Confirming finishes the screen and clears the cached user at once, without a wait.
		assertTrue(activity.isFinishing());
		assertNull(CacheUtils.getInstance().get("UserInfo"));
		// Asks the server for user info with the old token until it answers with code 30301.
		waitFor(() -> new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
				.appendPath(token).executeSync().getCode() == 30301);
	}

	@Test
	public void theNextAccountSeesNoneOfTheLastOnesLists() throws Exception {
		// star2, of 星光家族, follows 小甜甜 and is reminded: the app caches all three
		loginAs("star2@liveshow.example", "star123");
		MessageRoutes.addRemind(mServer, 10002, "FAMILY_TOPIC", "t1", "家族聚会", "小粉丝");
		// Removing both keys means the later contains checks can only pass if the app cached these
		// lists for this account in this test.
		CacheUtils.getInstance().remove("FavStarList");
		CacheUtils.getInstance().remove("my_family");
		// Follows the star with id 10001, so this account has a non-empty favourites list to leave
		// behind.
		ActivityRefresher.followStar(10001, "小甜甜", null, null, true, null);
		FamilyUtils.refreshMyFamily();
		ListView reminds = reminds(true);
		waitFor(() -> reminds.getAdapter().getCount() == 1 && CacheUtils.getInstance().contains("FavStarList")
				&& CacheUtils.getInstance().contains("my_family"));
		// Logs out through a new settings screen and its confirm dialog.
		open().findViewById(R.id.id_settings_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_positive_btn).performClick();

		// fan2 sees her own reminder, no favourites and no family
		loginAs("fan2@liveshow.example", "fan123");
		MessageRoutes.addRemind(mServer, 20002, "OFFICIAL_TOPIC", "t2", "新功能建议", "小甜甜");
		// force_refresh is false, so the screen may use a cached list. Seeing only the new
		// account's reminder shows the old list was not kept.
		ListView fan2Reminds = reminds(false);
		waitFor(() -> fan2Reminds.getAdapter().getCount() == 1
				&& "新功能建议".equals(((RemindListResult.Data) fan2Reminds.getAdapter().getItem(0)).getContent()));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showPage(R.layout.layout_my_star_page);
		// The idle lets the shown page attach its views before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The favourites list is the first child of the page's container.
		RefreshLoadLayout favourites = (RefreshLoadLayout) ((ViewGroup) main.findViewById(R.id.my_star_page_container)).getChildAt(0);
		waitFor(() -> !favourites.isRefreshing());
		// When loading ends the list is empty: no favourites carried over.
		assertEquals(0, favourites.getListView().getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.action_family);
		TextView notice = (TextView) main.findViewById(R.id.family_notice);
		// The apply-family text shows that no family is known for this account.
		waitFor(() -> notice.getVisibility() == View.VISIBLE && main.getString(R.string.apply_family).equals(notice.getText().toString()));
	}

	private ListView reminds(boolean forceRefresh) {
		Intent intent = new Intent().putExtra(MessageActivity.SHOW_REMIND, true).putExtra("force_refresh", forceRefresh);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		return ((RefreshLoadLayout) activity.findViewById(R.id.refresh_load_layout)).getListView();
	}

	@Test
	public void aQqAccountHasNoPasswordToChange() throws Exception {
		// The login button on the main screen logs in without a password. The test waits until
		// user info is set.
		Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.id_qq_login_button).performClick();
		waitFor(() -> UserInfoHolder.getUserInfo() != null);
		assertEquals(View.GONE, open().findViewById(R.id.id_settings_modify_password_layout).getVisibility());
	}

	@Test
	public void guestsLogInThenReturnToTheMainScreenAndAboutShowsTheVersion() throws Exception {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.id_settings_about_layout).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("版本 1.0", ((TextView) aboutActivity.findViewById(R.id.about_version)).getText().toString());

		// The controller is kept so the same screen can be paused and resumed after logging in
		// elsewhere.
		org.robolectric.android.controller.ActivityController<SettingsActivity> controller =
				Robolectric.buildActivity(SettingsActivity.class).setup();
		controller.get().findViewById(R.id.id_settings_login_layout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		loginAs("fan@liveshow.example", "fan123");
		// On resume the logged-in screen starts the main screen with close_sliding_menu set to
		// true.
		controller.pause().resume();
		Intent main = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("close_sliding_menu", false));
	}
}
