/*
 * Covers the star-related screens against the stub server. These are the my-star page's followed
 * and recent tabs; a star's zone with its profile, photos, follow and unfollow and its route to
 * the live room; mounts in a star's and another user's zone; badge lists; the album's one-time
 * praise; the gallery's paging and saving; and following recommended stars. Before each test the
 * cached favourites, room list, praise state and mount catalogue are removed, so each test loads
 * them again or puts in its own. followedOnServer asks the server directly, so follow checks cover
 * what was stored and not only what the screen shows.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.widget.main.MyFavStarListView;
import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.rallerex.activity.widget.main.page.MyStarPage;
import com.google.gson.JsonObject;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.FavStarListResult;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.StarPhotoListResult;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.util.ZoneIntentData;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.sdk.request.RequestBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarAreaTest extends ServerTest {
	private static final String FAN = "fan@liveshow.example";

	@Before
	public void clearStarCache() {
		// These keys are removed so no test sees lists or praise marks cached by another.
		for (String key : new String[]{"FavStarList", "NewRoomList", "PraisePhotoState", "MountMall"}) {
			CacheUtils.getInstance().remove(key);
		}
	}

	private static String str(int id, Object... args) {
		// Formats the string resource with the given arguments.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private static void waitForToast(String text) throws Exception {
		// Calling equals on the expected text avoids a null dereference while no toast exists yet.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private List<Long> followedOnServer() {
		// A synchronous request with the logged-in token. It returns the followed ids in the order
		// the server lists them, so callers must be logged in.
		FavStarListResult result = new RequestBuilder<>(FavStarListResult.class, ApiConfig.getBaseUrl(), "user/following")
				.appendPath(UserInfoHolder.getAccessToken()).executeSync();
		List<Long> ids = new ArrayList<>();
		for (FavStarListResult.StarInfo star : result.getData().getStarInfoList()) {
			ids.add(star.getUser().getId());
		}
		return ids;
	}

	private static Intent zone(long starId, String name) {
		// Used for both the zone and the live screens, which read the same star id and name
		// extras.
		return new Intent(RuntimeEnvironment.getApplication(), StarZoneActivity.class)
				.putExtra(ZoneIntentData.STAR_ID, starId).putExtra(ZoneIntentData.STAR_NAME, name);
	}

	@Test
	public void myStarPageShowsFollowedAndRecentStars() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu item is handed straight to onOptionsItemSelected, and the idle then attaches
		// the page.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_my_star));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		MyStarPage page = (MyStarPage) ((ViewGroup) main.findViewById(R.id.page_container)).getChildAt(0);
		ViewPager pager = (ViewPager) page.findViewById(R.id.my_star_page_container);
		MyFavStarListView fav = (MyFavStarListView) pager.getChildAt(0);
		// Advancing the looper clock by 1200 ms runs delayed work, so the guest's load has ended
		// and left the list empty.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1200));
		assertFalse(fav.isRefreshing());
		assertEquals(0, fav.getListView().getAdapter().getCount());

		loginAs(FAN, "fan123");
		// onComplete after the login makes the page load the account's favourites.
		page.onComplete();
		waitFor(() -> fav.getListView().getAdapter().getCount() == 1);
		assertEquals("小甜甜", ((FavStarListResult) CacheUtils.getInstance().get("FavStarList")).getData()
				.getStarInfoList().get(0).getUser().getNickName());
		// a tap opens the star's zone
		fav.getListView().performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(10001L, new ZoneIntentData(opened).getStarId());

		// the recent tab lists the rooms opened lately, newest first
		Robolectric.buildActivity(LiveActivity.class, zone(10003, "舞者莉莉")).setup();
		Robolectric.buildActivity(LiveActivity.class, zone(10001, "小甜甜")).setup();
		Robolectric.buildActivity(LiveActivity.class, zone(10003, "舞者莉莉")).setup();
		pager.setCurrentItem(1);
		MyRecentlyStarListView recent = (MyRecentlyStarListView) pager.getChildAt(1);
		assertEquals(2, recent.getAdapter().getCount());
		recent.performItemClick(null, 0, 0);
		assertEquals(10003L, new ZoneIntentData(shadowOf(main).getNextStartedActivity()).getStarId());
	}

	@Test
	public void starZoneShowsProfileAndFollowsAndUnfollows() throws Exception {
		// A guest's follow tap goes to the login screen instead.
		StarZoneActivity guestZone = Robolectric.buildActivity(StarZoneActivity.class, zone(10002, "歌神阿杰")).setup().get();
		guestZone.findViewById(R.id.id_userinfo_fav_star).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guestZone).getNextStartedActivity().getComponent().getClassName());

		loginAs(FAN, "fan123");
		StarZoneActivity zone = Robolectric.buildActivity(StarZoneActivity.class, zone(10001, "小甜甜")).setup().get();
		ViewGroup photos = (ViewGroup) zone.findViewById(R.id.id_user_info_photo_row);
		// The profile is complete when there are four photo thumbnails, three badges and the id
		// line.
		waitFor(() -> photos.getChildCount() == 4 && ((ViewGroup) zone.findViewById(R.id.id_user_info_badge_row)).getChildCount() == 3
				&& "ID:10001".equals(((TextView) zone.findViewById(R.id.id_userinfo_userid)).getText().toString()));
		assertEquals("北京", ((TextView) zone.findViewById(R.id.id_location_textview)).getText().toString());
		assertEquals(View.GONE, zone.findViewById(R.id.id_userinfo_vip).getVisibility());
		// a thumbnail opens the gallery at its page, for this star
		photos.getChildAt(2).performClick();
		// The tapped thumbnail's index is passed as page_index, together with the star's id.
		Intent gallery = shadowOf(zone).getNextStartedActivity();
		assertEquals(2, gallery.getIntExtra("page_index", -1));
		assertEquals(10001L, gallery.getLongExtra("star_id", 0));

		// follow a star: the server keeps it and the cached list has it
		StarZoneActivity other = Robolectric.buildActivity(StarZoneActivity.class, zone(10002, "歌神阿杰")).setup().get();
		other.findViewById(R.id.id_userinfo_fav_star).performClick();
		waitForToast(str(R.string.job_done));
		assertEquals(List.of(10001L, 10002L), followedOnServer());
		assertEquals(10002L, ((FavStarListResult) CacheUtils.getInstance().get("FavStarList")).getData().getStarInfoList()
				.get(0).getUser().getId());

		// followed now: the button asks, then unfollows
		other.findViewById(R.id.id_userinfo_fav_star).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clearing the toasts means the wait below needs a new job-done toast, not the one left by
		// the follow.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast(str(R.string.job_done));
		assertEquals(List.of(10001L), followedOnServer());

		// go to the star's live room
		other.findViewById(R.id.id_user_info_goto_live_textview).performClick();
		Intent live = shadowOf(other).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		assertEquals(10002L, new ZoneIntentData(live).getStarId());
		// Going to the live room also finishes the zone screen.
		assertTrue(other.isFinishing());
	}

	@Test
	public void starZoneRightAfterTheStartShowsTheStarsMount() throws Exception {
		JsonObject cars = new JsonObject();
		// Gives the star a car keyed by id 2. The key matches a mount catalogue entry's _id, as 7
		// does in otherUserZoneShowsMountsOnce.
		cars.addProperty("2", 0L);
		mServer.findUser("star1@liveshow.example").add("cars", cars);
		// The entry screen's startup fills the MountMall cache that the zone needs to show the
		// mount.
		Robolectric.buildActivity(EntryActivity.class).setup();
		waitFor(() -> CacheUtils.getInstance().contains("MountMall"));
		StarZoneActivity zone = Robolectric.buildActivity(StarZoneActivity.class, zone(10001, "小甜甜")).setup().get();
		ViewGroup mounts = (ViewGroup) zone.findViewById(R.id.id_user_info_Motoring_row);
		waitFor(() -> mounts.getChildCount() == 1 && mounts.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void followingANonStarFails() throws Exception {
		loginAs(FAN, "fan123");
		StarZoneActivity zone = Robolectric.buildActivity(StarZoneActivity.class, zone(20001, "土豪粉")).setup().get();
		zone.findViewById(R.id.id_userinfo_fav_star).performClick();
		// Following the non-star account 20001 fails, and the server's follows stay as they were.
		waitForToast(str(R.string.job_failed));
		assertEquals(List.of(10001L), followedOnServer());
	}

	@Test
	public void otherUserZoneShowsMountsOnce() throws Exception {
		JsonObject cars = new JsonObject();
		cars.addProperty("7", 0L);
		mServer.findUser(FAN).add("cars", cars);
		// The catalogue is put straight into the cache with entries 7 and 8. The fan owns only 7,
		// so one mount is expected.
		CacheUtils.getInstance().put("MountMall", new com.google.gson.Gson().fromJson(
				"{\"code\":1,\"data\":[{\"_id\":7,\"pic_url\":\"/pic/mount/7.png\"},{\"_id\":8}]}", MountListResult.class));
		Activity zone = Robolectric.buildActivity(OtherUserZoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OtherUserZoneActivity.class).putExtra(OtherUserZoneActivity.OTHER_USER_ID, 20001L)).setup().get();
		TextView rank = (TextView) zone.findViewById(R.id.id_wealth_rank);
		waitFor(() -> rank.getText().length() > 0);
		// After the rank appears, the sleep and idle let any second load finish before the row is
		// counted.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// loaded in onCreate and onResume: the row holds the one mount, not two
		assertEquals(1, ((ViewGroup) zone.findViewById(R.id.id_user_info_Motoring_row)).getChildCount());
		assertEquals(str(R.string.user_zone_wealth_rank, 1), rank.getText().toString());
		zone.findViewById(R.id.id_badge_layout).performClick();
		Intent badges = shadowOf(zone).getNextStartedActivity();
		assertEquals(20001L, badges.getLongExtra("user_id", 0));
		// The badge screen gets the other user's id and is_myself false.
		assertFalse(badges.getBooleanExtra("is_myself", true));
	}

	private ListView badgeList(long userId) throws Exception {
		Activity activity = Robolectric.buildActivity(UserBadgeActivity.class, new Intent().putExtra("user_id", userId)
				.putExtra("is_myself", false)).setup().get();
		ListView list = ((com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout) activity
				.findViewById(R.id.refresh_load_layout)).getListView();
		// The list must have at least three laid-out rows and expiry text on the first, so the
		// rows are filled before they are read.
		waitFor(() -> list.getChildCount() >= 3 && ((TextView) list.getChildAt(0).findViewById(R.id.id_expiry_time)).getText().length() > 0);
		return list;
	}

	private static String text(ListView list, int row, int id) {
		// Reads a laid-out child, so row is a position among the visible rows.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void badgesShowTimeLeftOrCoinsNeeded() throws Exception {
		ListView fan = badgeList(20001);
		assertEquals("土豪勋章", text(fan, 0, R.id.id_badge_name));
		// The hour may read 9 or 10 depending on when the row is drawn. The first argument is the
		// message shown on failure.
		assertTrue(text(fan, 0, R.id.id_expiry_time), text(fan, 0, R.id.id_expiry_time).matches("\\(剩余10天(9|10)小时\\)"));
		assertEquals(View.GONE, fan.getChildAt(0).findViewById(R.id.id_coin_num).getVisibility());
		assertEquals("(有效期7天)", text(fan, 1, R.id.id_expiry_time));
		// The third kind of row has no expiry text.
		assertEquals(View.GONE, fan.getChildAt(2).findViewById(R.id.id_expiry_time).getVisibility());

		ListView star = badgeList(10001);
		assertEquals("(有效期30天)", text(star, 0, R.id.id_expiry_time));
		// The coin line reads the needed coins as progress: 0 of 100000.
		assertEquals(str(R.string.badge_coin_num) + "0/100000", text(star, 0, R.id.id_coin_num));
		// a row of the third kind, taken again for a first-kind badge, shows its expiry
		View row = star.getAdapter().getView(0, star.getChildAt(2), star);
		assertEquals(View.VISIBLE, row.findViewById(R.id.id_expiry_time).getVisibility());

		// the fan's page, refreshed after the star's opened, still shows the fan's badges
		RefreshLoadLayout refresh = (RefreshLoadLayout) fan.getParent();
		// Refreshing the fan's list after the star's screen was opened must still load the fan's
		// badges, so the first row reads time left and not a validity period.
		refresh.startRefresh();
		waitFor(() -> !refresh.isRefreshing());
		waitFor(() -> text(fan, 0, R.id.id_expiry_time).startsWith("(剩余"));
	}

	@Test
	public void albumPraisesOnceAndOpensGalleryForTheStar() throws Exception {
		loginAs(FAN, "fan123");
		Activity album = Robolectric.buildActivity(StarAlbumActivity.class, new Intent().putExtra("star_id", 10001L)).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.drag_pull_grid_view);
		// The grid holds the star's five photos.
		waitFor(() -> grid.getChildCount() == 5);
		TextView praise = (TextView) grid.getChildAt(1).findViewById(R.id.id_album_praise_btn);
		assertEquals("3", praise.getText().toString());
		praise.performClick();
		praise.performClick();
		// Two taps raise the count from 3 to 4, so the second tap is ignored.
		assertEquals("4", praise.getText().toString());
		// The server's count for that photo reaches 4.
		waitFor(() -> RequestManager.getStarPhotos(10001, 1, 30).executeSync().getDataList().get(1).getPraise() == 4);
		// a new screen still knows it was praised: the mark stays and no second praise is sent
		Activity again = Robolectric.buildActivity(StarAlbumActivity.class, new Intent().putExtra("star_id", 10001L)).setup().get();
		GridView grid2 = (GridView) again.findViewById(R.id.drag_pull_grid_view);
		waitFor(() -> grid2.getChildCount() == 5);
		// A new album screen still marks the photo as praised.
		assertTrue(grid2.getChildAt(1).findViewById(R.id.id_album_praise_btn).isSelected());

		grid2.getChildAt(4).findViewById(R.id.id_album_cover).performClick();
		Intent gallery = shadowOf(again).getNextStartedActivity();
		// The fifth cover opens the gallery at index 4.
		assertEquals(4, gallery.getIntExtra("page_index", -1));
		assertEquals(10001L, gallery.getLongExtra("star_id", 0));
	}

	@Test
	public void galleryLoadsPastTheLoadedPhotosAndSaves() throws Exception {
		// Only the first page of four photos is loaded and handed to the gallery. Opening it at
		// index 3 shows "4/5", because the counter uses the server's total of five.
		StarPhotoListResult firstFour = RequestManager.getStarPhotos(10001, 1, 4).executeSync();
		StarGalleryActivity gallery = Robolectric.buildActivity(StarGalleryActivity.class, new Intent()
				.putExtra("star_id", 10001L).putExtra("page_index", 3).putExtra("star_photo_list", firstFour)).setup().get();
		TextView index = (TextView) gallery.findViewById(R.id.id_gallery_top_right_btn);
		assertEquals("4/5", index.getText().toString());
		gallery.findViewById(R.id.id_gallery_save).performClick();
		// A guest's save asks for login first.
		assertEquals(str(R.string.login_please), ShadowToast.getTextOfLatestToast());

		// the last photo is saved only once it has loaded
		loginAs(FAN, "fan123");
		((ViewPager) gallery.findViewById(R.id.id_gallery_pager)).setCurrentItem(4);
		gallery.findViewById(R.id.id_gallery_save).performClick();
		// The fifth photo is not loaded yet, so the first save fails until it has loaded and its
		// text shows.
		assertEquals(str(R.string.photo_save_fail), ShadowToast.getTextOfLatestToast());
		waitFor(() -> "后台".equals(((TextView) gallery.findViewById(R.id.id_gallery_describe)).getText().toString()));
		assertEquals("5/5", index.getText().toString());

		// The fifth photo's URL is built from the first one's by changing the file stem. The save
		// waits until its bitmap is cached.
		String url = firstFour.getDataList().get(0).getPicUrl().replace("p10001a", "p10001e");
		waitFor(() -> CacheUtils.getImageLoader().getCachedBitmap(url, null, 0, 0) != null);
		gallery.findViewById(R.id.id_gallery_save).performClick();
		// The file is named after the URL's last segment.
		File saved = new File(ApiConfig.getPhotoSaveDir(), "p10001e.jpg");
		waitForToast(str(R.string.photo_save_success, saved.getPath()));
		assertTrue(saved.isFile());
		// A second save of the same photo reports that it is already saved.
		gallery.findViewById(R.id.id_gallery_save).performClick();
		assertEquals(str(R.string.photo_already_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryNamesAPhotoWhoseUrlEndsInSlash() throws Exception {
		loginAs(FAN, "fan123");
		StarPhotoListResult one = new com.google.gson.Gson().fromJson("{\"code\":1,\"data\":{\"count\":1,\"list\":"
				+ "[{\"pic_url\":\"/pic/photo/\",\"title\":\"无名\"}]}}", StarPhotoListResult.class);
		// The save folder is created first, so a URL whose last segment is empty would point at an
		// existing path.
		new File(ApiConfig.getPhotoSaveDir()).mkdirs();
		Activity gallery = Robolectric.buildActivity(StarGalleryActivity.class, new Intent()
				.putExtra("star_id", 10001L).putExtra("star_photo_list", one)).setup().get();
		ShadowToast.reset();
		gallery.findViewById(R.id.id_gallery_save).performClick();
		// a name is made up, rather than the folder itself taken for a saved photo
		assertNull(ShadowToast.getTextOfLatestToast());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(ShadowToast.getTextOfLatestToast().equals(str(R.string.photo_already_saved)));
	}

	@Test
	public void followingRecommendedStarsFollowsTheCheckedOnes() throws Exception {
		loginAs(FAN, "fan123");
		StarFollowingActivity following = Robolectric.buildActivity(StarFollowingActivity.class).setup().get();
		ListView list = (ListView) following.findViewById(R.id.id_listview);
		// The three recommended stars fill two rows of two slots each.
		waitFor(() -> list.getChildCount() == 2);
		// newest first: 10003, 10002 on the first row, 10001 alone on the second
		CheckBox first = (CheckBox) list.getChildAt(0).findViewById(R.id.id_star_name_left);
		CheckBox second = (CheckBox) list.getChildAt(0).findViewById(R.id.id_star_name_right);
		CheckBox third = (CheckBox) list.getChildAt(1).findViewById(R.id.id_star_name_left);
		// The second row's right slot is hidden, since only one star is left for it.
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.id_star_name_right).getVisibility());
		first.setChecked(false);
		second.setChecked(false);
		third.setChecked(false);
		following.findViewById(R.id.id_star_following).performClick();
		// With nothing checked the screen shows a hint and stays open.
		assertEquals(str(R.string.star_following_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(following.isFinishing());

		first.setChecked(true);
		following.findViewById(R.id.id_star_following).performClick();
		// With one star checked the screen closes, and the follow reaches the server later, hence
		// the wait.
		assertTrue(following.isFinishing());
		waitFor(() -> followedOnServer().contains(10003L));
		// 10003 joins the existing follow, in the server's ascending order.
		assertEquals(List.of(10001L, 10003L), followedOnServer());
	}
}
