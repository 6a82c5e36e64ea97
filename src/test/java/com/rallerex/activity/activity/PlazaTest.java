/*
 * Checks the plaza, the main screen's default page: its room lists per tab, the favourites tab
 * following login and logout, and the banner above the tabs. The pager keeps several page views as
 * children, so shown finds the one laid out at the current item before any list is read. Row order
 * is compared through SearchActivityTest.nicks. Each test builds its own MainActivity, and the
 * favourites test destroys its own at the end so that later logins don't reach it.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.widget.main.BannerView;
import com.rallerex.activity.widget.main.page.PlazaPage;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.constants.type.PageType;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlazaTest extends ServerTest {

	/** The list of the page shown, once laid out. */
	private static ListView shown(ViewPager pager) {
		// Idling first runs pending layout and page changes, so child positions match the current
		// item.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The visible page is the child laid out at currentItem × width; for example, item 3
			// on a 1080-pixel pager sits at left 3240. If no child matches, null is returned.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return ((RefreshLoadLayout) pager.getChildAt(i)).getListView();
			}
		}
		return null;
	}

	@Test
	public void plazaIsTheMainPageListsRoomsByTabAndOpensTheLiveRoom() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_page_pager);
		assertTrue(((ViewGroup) main.findViewById(R.id.page_container)).getChildAt(0) instanceof PlazaPage);
		// all rooms: live ones first, by audience
		assertEquals("小甜甜 舞者莉莉 歌神阿杰", SearchActivityTest.nicks(shown(pager)));
		// Row 1 is the second room in the order above, and clicking it starts LiveActivity with
		// that room's star id.
		View row = shown(pager).getAdapter().getView(1, null, shown(pager));
		assertEquals("356人在看", ((TextView) row.findViewById(R.id.room_visitor_count)).getText().toString());
		row.performClick();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals("com.rallerex.activity.activity.LiveActivity", live.getComponent().getClassName());
		assertEquals(10003L, live.getLongExtra("star_id", 0));

		// the tabs: recommended rooms, then stars by the beans they earned
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.star_navigation)).getChildAt(0);
		// Each tab click changes the current page, and shown then reads that page's list.
		tabs.getChildAt(1).performClick();
		assertEquals("小甜甜 歌神阿杰", SearchActivityTest.nicks(shown(pager)));
		tabs.getChildAt(2).performClick();
		assertEquals("小甜甜 歌神阿杰 舞者莉莉", SearchActivityTest.nicks(shown(pager)));

		// the left menu's plaza entry brings it back
		main.showPage(R.layout.layout_rank_page);
		main.onOpenPageRequested(PageType.PAGE_TYPE_COMMEND_STAR);
		assertTrue(((ViewGroup) main.findViewById(R.id.page_container)).getChildAt(0) instanceof PlazaPage);
	}

	@Test
	public void favouritesTabFollowsTheLogin() throws Exception {
		// With the cached favourites removed, the tab starts empty for the guest.
		CacheUtils.getInstance().remove("FavStarList");
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_page_pager);
		// Item 3 is the favourites tab. Idling 1.2 s of main-looper time lets delayed tasks run
		// before the empty count is read.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(0, shown(pager).getAdapter().getCount());
		// the guest logs in from the guest panel: the tab lists the stars followed
		main.findViewById(R.id.id_login_btn).performClick();
		// The guest panel's button only records a start. The login screen is built from that
		// intent and given the credentials.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((TextView) login.findViewById(R.id.id_user_email)).setText("fan@liveshow.example");
		((TextView) login.findViewById(R.id.id_user_password)).setText("fan123");
		login.findViewById(R.id.id_login_btn).performClick();
		waitFor(() -> shown(pager).getAdapter().getCount() == 1);
		// and none once logged out
		LoginManager.logout();
		// Logging out empties the shown list at once, with no wait.
		assertEquals(0, shown(pager).getAdapter().getCount());
		// a list not shown at the logout and the next login lists the new account's stars once shown
		loginAs("fan@liveshow.example", "fan123");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		pager.setCurrentItem(0);
		// Moving away and back shows the list again, and it then loads for the new login.
		pager.setCurrentItem(3);
		waitFor(() -> shown(pager).getAdapter().getCount() == 1);
		pager.setCurrentItem(0);
		LoginManager.logout();
		loginAs("fan2@liveshow.example", "fan123");
		// The pager was away from the tab during the logout and the new login. Shown again for
		// fan2, the tab lists 0 stars.
		pager.setCurrentItem(3);
		assertEquals(0, shown(pager).getAdapter().getCount());
		// left open, its favourites would load the next tests' accounts
		controller.destroy();
	}

	@Test
	public void bannerAboveTheTabsOpensItsPageOrItsNotice() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PlazaPage plaza = (PlazaPage) ((ViewGroup) main.findViewById(R.id.page_container)).getChildAt(0);
		final BannerView banner = (BannerView) plaza.getChildAt(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return banner.getVisibility() == View.VISIBLE;
			}
		});
		ViewPager pages = (ViewPager) banner.getChildAt(0);
		assertEquals(2, pages.getAdapter().getCount());
		// Banner page 0 is a link, opening BannerActivity with its click_url and title.
		pages.getChildAt(0).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://liveshow.example/event/1", page.getStringExtra("click_url"));
		assertEquals("新主播招募", page.getStringExtra("title"));

		pages.getChildAt(1).performClick();
		Intent notice = shadowOf(main).getNextStartedActivity();
		// Clearing the activity stack makes the banner screen the only one, which the back check
		// below needs.
		ActivityStack.getInstance().getActivities().clear();
		BannerActivity shown = Robolectric.buildActivity(BannerActivity.class, notice).setup().get();
		assertEquals("系统公告", shown.getSupportActionBar().getTitle());
		WebView web = (WebView) shown.findViewById(R.id.id_web_view);
		// The notice banner loads the server's notice page, whose URL is built from the base URL
		// and notice id 7.
		assertEquals(mServer.getBaseUrl() + "/notice/7", shadowOf(web).getLastLoadedUrl());
		// the server answers there with the notice's page
		String html = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		assertTrue(html.contains("<h3>系统维护通知</h3><p>本周四凌晨2点至4点系统维护，期间无法送礼。</p>"));
		// back from the only screen goes to the app's start
		shown.finish();
		assertEquals(EntryActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
	}
}
