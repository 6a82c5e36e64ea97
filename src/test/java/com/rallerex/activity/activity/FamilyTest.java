/*
 * Tests the family features against the test server: the family page in MainActivity, creating a
 * family, the settings and notice that only star2 can edit, and family topics. Users are logged in
 * in turn and results are checked on screen and through direct requests such as records() and
 * FamilyRequests.getMyFamily. The my_family cache entry is cleared, or refilled through
 * loginWithFamily, so screens see the family the server holds. Asynchronous results are awaited by
 * polling with waitFor, waitForText and waitForToast.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.model.FamilyMemberApplyRecord;
import com.xiuba.lib.request.FamilyRequests;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.FamilyUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.dialog.ConfirmDialog;
import com.xiuba.sdk.request.GetRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest extends TopicServerTest {

	/**
	 * Matches by prefix, so the text may carry more after the expected part.
	 */
	private static void waitForText(final View root, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) root.findViewById(id)).getText().toString().startsWith(text);
			}
		});
	}

	/**
	 * Drops my_family, asks FamilyUtils to refresh it and returns only once the cache holds it
	 * again, so screens built next see the user's family.
	 */
	private void loginWithFamily(String email) throws Exception {
		loginAs(email, "star123");
		CacheUtils.getInstance().remove("my_family");
		FamilyUtils.refreshMyFamily();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CacheUtils.getInstance().contains("my_family");
			}
		});
	}

	/**
	 * Fetches the user's application records synchronously, with the access token as a path
	 * segment; callers index them in the order applied.
	 */
	private List<FamilyMemberApplyRecord.MemberApplyRecord> records() {
		return new GetRequest<FamilyMemberApplyRecord>(FamilyMemberApplyRecord.class, ApiConfig.getBaseUrl(), "user/member_apply_record")
				.appendPath(UserInfoHolder.getAccessToken()).executeSync().getDataList();
	}

	@Test
	public void familyPageShowsMyFamilyAndListsFamilies() throws Exception {
		loginAs("star2@liveshow.example", "star123");
		CacheUtils.getInstance().remove("my_family");
		// touch mode, as on a device: the list marks no row (nor its header's tabs) selected
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainActivity main = open(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.action_family);
		View page = main.findViewById(R.id.family_list);
		waitForText(page, R.id.id_family_name, "星光家族");
		// The summary joins three formatted strings: 2 members, 2 stars and 1 topic.
		assertEquals(str(R.string.family_member_count, 2) + str(R.string.family_star_count, 2) + str(R.string.family_topic_count, 1),
				((TextView) page.findViewById(R.id.id_family_simple_info)).getText().toString());
		// The all-families tab label must be followed by the count " (1)".
		waitForText(page, R.id.all_family, str(R.string.all_family) + " (1)");
		((ListView) page).performItemClick(null, 1, 0);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(FamilyDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1L, details.getLongExtra("family_id", 0));

		// after my stars and back, a tab still reloads the list
		shadowOf(main).clickMenuItem(R.id.action_my_star);
		shadowOf(main).clickMenuItem(R.id.action_family);
		// The header makes the list's adapter a HeaderViewListAdapter. Clearing the wrapped rows
		// lets the wait prove that clicking the second tab in family_navigation reloaded one
		// family.
		final ArrayAdapter<?> rows = (ArrayAdapter<?>) ((HeaderViewListAdapter) ((ListView) page).getAdapter()).getWrappedAdapter();
		rows.clear();
		((ViewGroup) ((ViewGroup) page.findViewById(R.id.family_navigation)).getChildAt(0)).getChildAt(1).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
	}

	@Test
	public void myZoneFamilyRowOpensMyFamilyRightAfterTheStart() throws Exception {
		loginAs("star2@liveshow.example", "star123");
		CacheUtils.getInstance().remove("my_family");
		final UserZoneActivity zone = open(UserZoneActivity.class, null);
		// the family comes with the rest of the user: a tap opens it once it is in
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The click is repeated on every poll until one starts an activity; peek leaves
				// that intent queued for the assertion below.
				zone.findViewById(R.id.layout_family).performClick();
				return shadowOf(zone).peekNextStartedActivity() != null;
			}
		});
		assertEquals(1L, shadowOf(zone).getNextStartedActivity().getLongExtra("family_id", 0));
	}

	@Test
	public void createFamilyRefusalsSuccessWithdrawAndPendingOnFamilyPage() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		FamilyCreateDetailsActivity create = open(FamilyCreateDetailsActivity.class, null);
		// The name is checked before the badge, each missing field giving its own toast, and the
		// fan is then refused by the server for not being a star.
		create.findViewById(R.id.id_create_family_btn).performClick();
		assertEquals(str(R.string.input_family_name_wrong), ShadowToast.getTextOfLatestToast());
		type(create, R.id.id_family_name_edit, "新家族");
		create.findViewById(R.id.id_create_family_btn).performClick();
		assertEquals(str(R.string.input_badge_name_wrong), ShadowToast.getTextOfLatestToast());
		type(create, R.id.id_family_badage_name, "新");
		create.findViewById(R.id.id_create_family_btn).performClick();
		waitForToast(str(R.string.fail_to_create_family_not_star));

		// a star without coins is offered a recharge
		loginAs("star1@liveshow.example", "star123");
		create = open(FamilyCreateDetailsActivity.class, null);
		type(create, R.id.id_family_name_edit, "新家族");
		type(create, R.id.id_family_badage_name, "新");
		create.findViewById(R.id.id_create_family_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(str(R.string.fail_to_create_family_not_enough_money),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_message)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		JsonObject finance = mServer.findUser("star1@liveshow.example").getAsJsonObject("finance");
		// With 15000 coins, the existing name 星光家族 gets the created prompt, and 新家族 is accepted
		// pending review, costing 15000 − 5000 = 10000.
		finance.addProperty("coin_count", 15000);
		type(create, R.id.id_family_name_edit, "星光家族");
		create.findViewById(R.id.id_create_family_btn).performClick();
		waitForToast(str(R.string.family_created_prompt, "星光家族"));
		type(create, R.id.id_family_name_edit, "新家族");
		create.findViewById(R.id.id_create_family_btn).performClick();
		waitForToast(str(R.string.verify_created_family_waiting));
		assertTrue(create.isFinishing());
		assertEquals(5000, finance.get("coin_count").getAsLong());

		// a second application offers to withdraw the first one and retry
		create = open(FamilyCreateDetailsActivity.class, null);
		type(create, R.id.id_family_name_edit, "新家族二");
		type(create, R.id.id_family_badage_name, "二");
		create.findViewById(R.id.id_create_family_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		// Resetting keeps waitForToast from matching the identical toast shown by the first
		// application.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_positive_btn).performClick();
		waitForToast(str(R.string.verify_created_family_waiting));
		// The first application is now cancelled and the second pending. Coins stay at 5000
		// because the cost moved from the withdrawn application to the new one; cancelling that
		// one below brings the balance back to 15000.
		List<FamilyMemberApplyRecord.MemberApplyRecord> records = records();
		assertEquals(FamilyMemberApplyRecord.ApplyStatus.CANCLE, records.get(0).getApplyStatus());
		assertEquals("新家族二", records.get(1).getFamilyName());
		assertEquals(5000, finance.get("coin_count").getAsLong());

		// the family page shows the pending application, which can be cancelled there
		MainActivity main = open(MainActivity.class, null);
		shadowOf(main).clickMenuItem(R.id.action_family);
		View head = main.findViewById(R.id.my_family);
		waitForText(head, R.id.id_family_manager_info, str(R.string.family_applying_status, str(R.string.family_apply_status_untreated)));
		assertEquals("新家族二", ((TextView) head.findViewById(R.id.id_family_name)).getText().toString());
		assertTrue(((TextView) head.findViewById(R.id.id_family_simple_info)).getText().toString()
				.matches(".*\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		head.findViewById(R.id.cancle_applying_family).performClick();
		waitForText(head, R.id.id_family_manager_info, str(R.string.family_applying_status, str(R.string.family_apply_status_cancle)));
		assertEquals(FamilyMemberApplyRecord.ApplyStatus.CANCLE, records().get(1).getApplyStatus());
		assertEquals(15000, finance.get("coin_count").getAsLong());
	}

	@Test
	public void leaderChangesCoverAndNotice() throws Exception {
		loginWithFamily("star3@liveshow.example");
		// star3 is a member, not the one who manages settings, so the cover row is hidden.
		FamilySettingsActivity member = open(FamilySettingsActivity.class, null);
		assertEquals(View.GONE, member.findViewById(R.id.layout_setting_family_cover).getVisibility());

		loginWithFamily("star2@liveshow.example");
		ActivityController<FamilySettingsActivity> controller = Robolectric.buildActivity(FamilySettingsActivity.class).setup();
		FamilySettingsActivity settings = controller.get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_setting_family_notice).getVisibility());
		byte[] picture = {(byte) 0x89, 'P', 'N', 'G', '%', 'z', 0, 1, 2};
		// Calling onSuccess directly with a nine-byte stream skips picking a file. The server's
		// family, the cached family and the served bytes must then all agree exactly.
		settings.onSuccess(new ByteArrayInputStream(picture));
		waitForToast(str(R.string.upload_pic_success));
		String pic = FamilyRequests.getMyFamily(UserInfoHolder.getAccessToken()).executeSync().getData().getFamilyPic();
		assertEquals(pic, ((FamilyInfoResult) CacheUtils.getInstance().get("my_family")).getData().getFamilyPic());
		assertArrayEquals(picture, new URL(ApiConfig.getBaseUrl() + pic).openStream().readAllBytes());

		settings.findViewById(R.id.layout_setting_family_notice).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(1L, intent.getLongExtra("family_id", 0));
		FamilyNoticeSettingActivity notice = open(FamilyNoticeSettingActivity.class, intent);
		((TextView) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0)).setText("周末家族聚会");
		shadowOf(notice).clickMenuItem(R.id.action_confirm);
		waitForToast(str(R.string.commit_success));
		// The settings label is expected to show the new notice once the screen has been paused
		// and resumed.
		controller.pause().resume();
		assertEquals("周末家族聚会", ((TextView) settings.findViewById(R.id.txt_setting_family_notice)).getText().toString());
		assertEquals("周末家族聚会", FamilyRequests.getMyFamily(UserInfoHolder.getAccessToken()).executeSync().getData().getFamilyNotice());

		// my zone opens the family's details with its notice
		UserZoneActivity zone = open(UserZoneActivity.class, null);
		zone.findViewById(R.id.layout_family).performClick();
		FamilyDetailsActivity details = open(FamilyDetailsActivity.class, shadowOf(zone).getNextStartedActivity());
		assertEquals(str(R.string.family_notice_text, "周末家族聚会"),
				((TextView) details.findViewById(R.id.family_details_notice)).getText().toString());
	}

	@Test
	public void familyTopicAddedFromDetailsAndItsComments() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// The fan is outside family 1; the post passes the auth code but the server answers with
		// permission denied.
		FamilyAddTopicActivity outsider = open(FamilyAddTopicActivity.class, new Intent().putExtra("family_id", 1L));
		postTopic(outsider, "路过", "你好", 20001);
		waitForToast(str(R.string.permission_denied));

		loginWithFamily("star2@liveshow.example");
		Intent intent = new Intent().putExtra("family_id", 1L).putExtra("family_name", "星光家族");
		ActivityController<FamilyDetailsActivity> controller = Robolectric.buildActivity(FamilyDetailsActivity.class, intent).setup();
		FamilyDetailsActivity details = controller.get();
		// No notice has been set in this test, so details hide the notice view.
		assertEquals(View.GONE, details.findViewById(R.id.family_details_notice).getVisibility());
		shadowOf(details).clickMenuItem(R.id.action_add_family_topic);
		FamilyAddTopicActivity add = open(FamilyAddTopicActivity.class, shadowOf(details).getNextStartedActivity());
		postTopic(add, "新话题", "大家好", 10002);
		waitForToast(str(R.string.commit_success));
		// The cached family's topic count goes from 1 to 2 once the post succeeds.
		assertEquals(2, ((FamilyInfoResult) CacheUtils.getInstance().get("my_family")).getData().getTopicCount());

		// Resuming details reloads its topics, and row 0 is the new one whose comments screen
		// carries its title.
		controller.pause().resume();
		final ListView topics = (ListView) details.findViewById(R.id.family_topic_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return topics.getCount() == 2;
			}
		});
		topics.performItemClick(null, 0, 0);
		FamilyCommentsActivity comments = open(FamilyCommentsActivity.class, shadowOf(details).getNextStartedActivity());
		waitForText(comments.findViewById(R.id.official_comment_list), R.id.title, "新话题");

		// posted while the family is not cached
		CacheUtils.getInstance().remove("my_family");
		FamilyAddTopicActivity again = open(FamilyAddTopicActivity.class, new Intent().putExtra("family_id", 1L));
		postTopic(again, "再一个", "话题", 10002);
		waitForToast(str(R.string.commit_success));
	}

	/** Types a family topic, confirms it and answers the auth code issued to the user. */
	private void postTopic(FamilyAddTopicActivity screen, String title, String content, long userId) throws Exception {
		type(screen, R.id.title, title);
		type(screen, R.id.content, content);
		shadowOf(screen).clickMenuItem(R.id.action_confirm);
		// userId must be the poster's id: 20001 for the fan, 10002 for star2.
		confirmAuthCode(userId, null);
	}
}
