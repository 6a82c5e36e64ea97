/*
 * Robolectric tests of the account screens against the in-process server from ServerTest. They
 * cover registering, logging in by email, QQ and Sina, the guest entry, password reset and change,
 * nickname change, and LoginManager's input rules. A check that fails on the device shows a toast
 * at once, so it is asserted right after the click. Anything the server answers arrives only when
 * the main looper runs, so the test awaits it through waitFor, either on a toast's text or on
 * UserInfoHolder holding user info.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTest {

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void waitForToast(final int id) throws Exception {
		waitForToast(str(id));
	}

	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest toast counts, so a matching toast that another one has since
				// replaced does not satisfy the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitForLogin() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// User info is set only once a login answer has been stored, which makes it the
				// sign that a login finished.
				return UserInfoHolder.getUserInfo() != null;
			}
		});
	}

	@Test
	public void registerFromLoginScreenCreatesAccountAndLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.id_register_btn);
		// The register screen is built from the intent the login screen started, so it gets
		// whatever extras the login screen put in.
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		type(register, R.id.id_nickName, "新人");
		type(register, R.id.id_user_email, "new@");
		type(register, R.id.id_user_password, "secret1");
		click(register, R.id.id_register_btn);
		// A local rule refuses this address, so the toast is already there and no wait is needed.
		assertEquals(str(R.string.email_invalid), ShadowToast.getTextOfLatestToast());

		type(register, R.id.id_user_email, "new@liveshow.example");
		click(register, R.id.id_register_btn);
		waitForLogin();
		// The method reference serves as the Callable. The screen closes with RESULT_OK once
		// registration has logged the user in.
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("new@liveshow.example", UserInfoHolder.getUserInfo().getData().getEmailAddress());
		assertTrue(UserInfoHolder.getAccessToken() != null);
		assertEquals("secret1", mServer.findUser("new@liveshow.example").get("password").getAsString());
		assertEquals("new@liveshow.example", PrefsManager.getPreferences().getString("user_name", null));
	}

	@Test
	public void loginChecksPasswordThenShowsServerAnswer() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.id_user_email, "fan@liveshow.example");
		type(login, R.id.id_user_password, "fan");
		click(login, R.id.id_login_btn);
		// Three characters is below the six that checkPassword needs, so the password is refused
		// before any request is sent.
		assertEquals(str(R.string.password_invalid), ShadowToast.getTextOfLatestToast());

		type(login, R.id.id_user_password, "fan999");
		click(login, R.id.id_login_btn);
		// A wrong password does reach the server. Its message is shown as given, the screen stays
		// open and no token is stored.
		waitForToast("wrong user name or password");
		assertFalse(login.isFinishing());
		assertNull(UserInfoHolder.getAccessToken());

		type(login, R.id.id_user_password, "fan123");
		click(login, R.id.id_login_btn);
		waitForLogin();
		waitForToast(R.string.login_success);
		assertTrue(login.isFinishing());
		assertEquals("土豪粉", UserInfoHolder.getUserInfo().getData().getNickName());
	}

	@Test
	public void qqFromGuestPanelAndSinaFromEntryLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View panel = main.findViewById(R.id.fast_login_view);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(main, R.id.id_qq_login_button);
		waitForLogin();
		assertEquals(View.GONE, panel.getVisibility());
		// The QQ account id is kept to show that signing in with QQ again reuses the same account.
		long qqUser = UserInfoHolder.getUserInfo().getData().getId();
		assertTrue(UserInfoHolder.getUserInfo().getData().getNickName().startsWith("QQ用户"));

		// the same QQ user signs in again from the login choice screen: the same account
		LoginManager.logout();
		assertEquals(View.VISIBLE, panel.getVisibility());
		EntryLoginActivity entry = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
		click(entry, R.id.id_entry_qq_layout);
		waitForLogin();
		assertEquals(qqUser, UserInfoHolder.getUserInfo().getData().getId());
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

		LoginManager.logout();
		entry = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
		click(entry, R.id.id_entry_sina_layout);
		// The Sina button starts the authorization screen for a result. Its intent is kept so that
		// each outcome can be fed back by hand.
		Intent authorize = shadowOf(entry).getNextStartedActivity();
		// a cancelled authorization
		shadowOf(entry).receiveResult(authorize, Activity.RESULT_CANCELED, null);
		assertEquals(str(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());

		// AuthorizeActivity finishes during setup with RESULT_OK and its uid, token and expiry
		// extras. That code and intent are then handed back to the entry screen as its result.
		AuthorizeActivity sina = Robolectric.buildActivity(AuthorizeActivity.class, authorize).setup().get();
		shadowOf(entry).receiveResult(authorize, shadowOf(sina).getResultCode(), shadowOf(sina).getResultIntent());
		// The entry screen finishes as soon as the authorization result arrives, before the server
		// answers, so the login itself is awaited after this.
		assertTrue(entry.isFinishing());
		waitForLogin();
		assertTrue(UserInfoHolder.getUserInfo().getData().getNickName().startsWith("微博用户"));
	}

	@Test
	public void guestEntryOpensMainAndMainClosesEntryLogin() {
		EntryLoginActivity entry = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
		click(entry, R.id.id_entry_guest_layout);
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());

		entry = Robolectric.buildActivity(EntryLoginActivity.class).setup().get();
		click(entry, R.id.id_entry_ktv_login_layout);
		Intent login = shadowOf(entry).getNextStartedActivity();
		assertTrue(login.getBooleanExtra("GoMainActivity", false));
		// Unlike the guest path, this one leaves the entry screen open. It closes only when a main
		// screen is created, as the next lines show.
		assertFalse(entry.isFinishing());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(entry.isFinishing());
	}

	@Test
	public void passwordResetKnowsOnlyRegisteredEmails() throws Exception {
		// The address arrives through the user_email extra. The server has no account for it, so
		// the error toast is awaited.
		Intent intent = new Intent().putExtra("user_email", "nobody@liveshow.example");
		LookForPasswordActivity look = Robolectric.buildActivity(LookForPasswordActivity.class, intent).setup().get();
		click(look, R.id.id_sure);
		waitForToast(R.string.find_password_error);

		type(look, R.id.id_user_email, "fan@liveshow.example");
		click(look, R.id.id_sure);
		// On success the form is replaced by the sent-email layout. That swap follows the server's
		// answer, so it is awaited.
		waitFor(() -> look.findViewById(R.id.id_send_email_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, look.findViewById(R.id.id_look_for_password_layout).getVisibility());
	}

	@Test
	public void changePasswordChecksFieldsThenOldPassword() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
		click(set, R.id.id_set_password_btn);
		assertEquals(str(R.string.old_password_empty), ShadowToast.getTextOfLatestToast());
		type(set, R.id.id_old_password, "bad123");
		type(set, R.id.id_new_password, "new123");
		type(set, R.id.id_repeat_new_password, "new124");
		click(set, R.id.id_set_password_btn);
		// Differing new and repeated passwords are caught on the device, before the wrong old
		// password can be sent.
		assertEquals(str(R.string.password_not_same), ShadowToast.getTextOfLatestToast());

		type(set, R.id.id_repeat_new_password, "new123");
		click(set, R.id.id_set_password_btn);
		// Only the server can tell that the old password is wrong, so this toast is awaited.
		waitForToast(R.string.password_not_match);
		assertFalse(set.isFinishing());

		type(set, R.id.id_old_password, "fan123");
		click(set, R.id.id_set_password_btn);
		waitForToast(R.string.set_password_success);
		assertTrue(set.isFinishing());
		mServer.login("fan@liveshow.example", "new123");
	}

	@Test
	public void nicknameIsStoredAndItsToastSeen() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		ActivityController<SetNickNameActivity> first = Robolectric.buildActivity(SetNickNameActivity.class).setup();
		SetNickNameActivity set = first.get();
		// A single space fails the nickname rule, just as whitespace-only names do in checkRules.
		type(set, R.id.id_nickname_edittext, " ");
		click(set, R.id.id_set_nickname_btn);
		assertEquals(str(R.string.nick_name_invalid), ShadowToast.getTextOfLatestToast());

		type(set, R.id.id_nickname_edittext, "新昵称");
		click(set, R.id.id_set_nickname_btn);
		waitForToast(R.string.modify_nick_name_success);
		assertTrue(set.isFinishing());
		assertEquals("新昵称", mServer.findUser("fan@liveshow.example").get("nick_name").getAsString());

		first.pause().stop().destroy();

		// the screen is left before the answer comes: its toast is still seen
		ActivityController<SetNickNameActivity> left = Robolectric.buildActivity(SetNickNameActivity.class).setup();
		type(left.get(), R.id.id_nickname_edittext, "又一个");
		click(left.get(), R.id.id_set_nickname_btn);
		left.pause().stop().destroy();
		// Toasts are cleared after the screen is gone, so only a toast raised once the answer
		// arrives can satisfy the wait.
		ShadowToast.reset();
		waitForToast(R.string.modify_nick_name_success);
	}

	@Test
	public void checkRules() {
		assertTrue(LoginManager.checkEmail("a.b-c@mail.example.com", false));
		// The bare a@b is refused, and null gives false rather than an exception.
		assertFalse(LoginManager.checkEmail("a@b", false));
		assertFalse(LoginManager.checkEmail(null, false));
		// Passwords of 6 and 16 characters pass while 5 and 17 fail, which fixes the allowed
		// length at 6 to 16.
		assertFalse(LoginManager.checkPassword("12345", false));
		assertTrue(LoginManager.checkPassword("123456", false));
		assertTrue(LoginManager.checkPassword("1234567890123456", false));
		assertFalse(LoginManager.checkPassword("12345678901234567", false));
		assertFalse(LoginManager.checkNickName("  ", false));
		assertTrue(LoginManager.checkNickName("小明", false));
		// Eleven characters are refused where two pass, and whitespace-only names are refused too.
		assertFalse(LoginManager.checkNickName("一二三四五六七八九十一", false));
	}
}
