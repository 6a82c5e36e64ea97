/*
 * Covers the launch screen and what it sets in motion: it starts MainService, fetches an app
 * token, switches to MainActivity after a delay, and caches properties that the pay screen's
 * banner reads. It also checks that MainActivity closes its open drawer when asked through a new
 * intent, and that a delivered push click opens the activity named in the message or falls back to
 * EntryActivity.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.pay.PayActivity;
import com.umeng.message.b.a_2;
import com.umeng.message.e;
import com.xiuba.lib.service.MainService;
import com.xiuba.lib.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest extends ServerTest {

	@Test
	public void entryStartsServiceAsksAppTokenAndOpensMain() throws Exception {
		// With AppToken removed the entry must fetch a new one, which the server must recognise as
		// issued.
		CacheUtils.getInstance().remove("AppToken");
		ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
		EntryActivity entry = controller.get();
		Intent service = shadowOf(entry).getNextStartedService();
		assertEquals(MainService.class.getName(), service.getComponent().getClassName());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CacheUtils.getInstance().get("AppToken") != null;
			}
		});
		assertTrue(mServer.hasAppToken((String) CacheUtils.getInstance().get("AppToken")));

		// Two seconds of looper time run the delayed switch to MainActivity, after which the entry
		// is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent main = shadowOf(entry).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(entry.isFinishing());

		MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		DrawerLayout drawer = (DrawerLayout) mainActivity.findViewById(R.id.drawer_layout);
		// The drawer opens without animation, then close_sliding_menu arrives through onNewIntent;
		// three rounds of idling and drawing must leave it closed.
		drawer.openDrawer(GravityCompat.START, false);
		mainActivity.onNewIntent(new Intent(mainActivity, MainActivity.class).putExtra("close_sliding_menu", true));
		for (int i = 0; i < 3; i++) {
			// the drawer slides as it is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			View decor = mainActivity.getWindow().getDecorView();
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void theStartLoadsTheFirstRechargeBannerOfThePayScreen() throws Exception {
		// Removing properties_list makes the entry load it again; the pay screen built afterwards
		// reads its first-recharge banner from it.
		CacheUtils.getInstance().remove("properties_list");
		Robolectric.buildActivity(EntryActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CacheUtils.getInstance().contains("properties_list");
			}
		});
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertEquals("首充送10%星币，点此查看详情", ((TextView) pay.findViewById(R.id.id_recharge_award)).getText().toString());
	}

	@Test
	public void pushClickOpensNamedActivityWithExtras() {
		Robolectric.buildActivity(EntryActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		// With HelpActivity's name and a one-entry room_id map set on the message, the delivered
		// click must start HelpActivity with room_id "42" and FLAG_ACTIVITY_SINGLE_TOP.
		a_2 message = new a_2();
		message.q = HelpActivity.class.getName();
		message.r = Collections.singletonMap("room_id", "42");
		e.a(app).deliverClick(app, message);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("42", opened.getStringExtra("room_id"));
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

		// A class name that doesn't exist makes the same click start EntryActivity instead.
		message.q = "com.rallerex.activity.activity.NoSuchActivity";
		e.a(app).deliverClick(app, message);
		assertEquals(EntryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
