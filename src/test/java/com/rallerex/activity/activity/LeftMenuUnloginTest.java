/*
 * Drives the main screen's side menu for a guest against the test server. A subclass of
 * MainActivity records each page request before passing it on, so the test can check which page a
 * click opened, and clicks that start screens are checked through the next started intent. The run
 * ends by handing an authorisation screen's result back to the main screen and waiting until user
 * info is set.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.constants.type.PageType;
import com.xiuba.lib.model.AppTokenResult;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuUnloginTest extends ServerTest {

	/** MainActivity with a record of the pages asked for. */
	public static class Host extends MainActivity {
		/**
		 * Last page type requested; the first request already happens during setup, as the check
		 * after building shows.
		 */
		PageType mOpened;

		@Override
		public void onOpenPageRequested(PageType type) {
			mOpened = type;
			super.onOpenPageRequested(type);
		}
	}

	/**
	 * Pops the next started intent, so each call checks one started screen; if none was started,
	 * getComponent on null throws and the test fails.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestMenuOpensScreensPagesAndShowsVisitors() throws Exception {
		// two installations online
		for (int i = 0; i < 2; i++) {
			// Each token request counts as one installation online, so the visitor count below
			// should read 2.
			new RequestBuilder<AppTokenResult>(AppTokenResult.class, ApiConfig.getBaseUrl(), "app/token").executeSync();
		}
		final Host main = Robolectric.buildActivity(Host.class).setup().get();
		assertEquals(PageType.PAGE_TYPE_COMMEND_STAR, main.mOpened);
		final TextView count = (TextView) main.findViewById(R.id.online_count);
		// The expected text ends with a space, which must match exactly.
		waitFor(() -> count.getText().toString().equals("在线游客 2 "));

		main.findViewById(R.id.rank_top_unlogin).performClick();
		assertEquals(PageType.PAGE_TYPE_RANK, main.mOpened);
		assertTrue(main.findViewById(R.id.rank_top_unlogin).isSelected());
		main.findViewById(R.id.fast_register).performClick();
		assertEquals(RegisterActivity.class.getName(), next(main));
		main.findViewById(R.id.ktv_login).performClick();
		assertEquals(LoginActivity.class.getName(), next(main));
		main.findViewById(R.id.setting_unlogin).performClick();
		assertEquals(SettingsActivity.class.getName(), next(main));

		main.findViewById(R.id.sina_login).performClick();
		Intent authorize = shadowOf(main).getNextStartedActivity();
		AuthorizeActivity sina = Robolectric.buildActivity(AuthorizeActivity.class, authorize).setup().get();
		// Hands the authorisation screen's result code and intent back to the main screen as an
		// activity result, which leads to the user info awaited next.
		shadowOf(main).receiveResult(authorize, shadowOf(sina).getResultCode(), shadowOf(sina).getResultIntent());
		waitFor(() -> UserInfoHolder.getUserInfo() != null);
	}
}
