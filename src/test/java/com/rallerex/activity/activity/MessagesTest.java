/*
 * Drives the notice list and feedback screens under Robolectric against the test server reached
 * through mServer, and checks both what the screens show and what the server stored. openMessages
 * and list form the shared path: each notice test starts from the main screen's menu, follows the
 * intent it fires into MessageActivity, and reads rows through the RefreshLoadLayout's inner
 * ListView. The notice tests log in first, since the menu refuses guests. They also clear or seed
 * the notice_list cache entry so the list's source is known.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.model.NoticeListResult;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.dialog.ValuePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageRoutes;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTest {

	/** Opens the messages from the main screen's menu, on the tab the intent asks for. */
	protected MessageActivity openMessages(boolean forceRefresh) {
		// setup() takes the activity through create, start and resume, so its menu is ready to
		// click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_message);
		// The menu click only records the start. The test checks that the intent names
		// MessageActivity and then builds the screen itself from that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
		// The extra is added to the menu's own intent, so whatever it already carries is kept. The
		// tests pass true where the list must not come from the cache.
		return Robolectric.buildActivity(MessageActivity.class, intent.putExtra("force_refresh", forceRefresh)).setup().get();
	}

	protected static ListView list(MessageActivity activity) {
		// The list sits inside the pull-to-refresh layout, so rows are read from its inner
		// ListView.
		return ((RefreshLoadLayout) activity.findViewById(R.id.refresh_load_layout)).getListView();
	}

	@Test
	public void noticesOpenMarkReadAndDelete() throws Exception {
		// With the cached list removed, the screen loads from the server, which holds two notices
		// for this account.
		CacheUtils.getInstance().remove("notice_list");
		loginAs("fan@liveshow.example", "fan123");
		final ListView list = list(openMessages(false));
		waitFor(() -> list.getAdapter().getCount() == 2);

		// Clicking row 0 starts the detail screen, and its intent carries the title checked below.
		list.performItemClick(null, 0, 0);
		Intent info = shadowOf((MessageActivity) list.getContext())
				.getNextStartedActivity();
		assertEquals("系统维护通知", info.getStringExtra("notice_title"));
		// The detail screen is built from that intent. The wait below then watches the cached list
		// until its first entry reads as read.
		NoticeInfoActivity infoActivity = Robolectric.buildActivity(NoticeInfoActivity.class, info).setup().get();
		assertTrue(((android.widget.TextView) infoActivity.findViewById(R.id.notice_content)).getText().toString().contains("维护"));
		waitFor(() -> ((NoticeListResult) CacheUtils.getInstance().get("notice_list")).getDataList().get(0).isRead());

		// The long-click listener is called directly for position 1 and shows the picker dialog.
		// Its first choice deletes that notice, which leaves one row and a success toast.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ValuePickerDialog<?> picker = (ValuePickerDialog<?>) ShadowDialog.getLatestDialog();
		picker.getValuePicker().performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// the server keeps both: one notice left, and it is read
		ListView reloaded = list(openMessages(true));
		waitFor(() -> reloaded.getAdapter().getCount() == 1
				&& ((NoticeListResult.Data) reloaded.getAdapter().getItem(0)).isRead());
	}

	@Test
	public void forceRefreshReloadsAndScrollingLoadsTheNextPage() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// An empty cached list is placed first, so the 50 rows must come from the server. The
		// server holds 57 notices: the account's 2 plus the 55 added. The first page stops at 50.
		CacheUtils.getInstance().put("notice_list", new NoticeListResult());
		for (int i = 0; i < 55; i++) {
			MessageRoutes.addNotice(mServer, "通知" + i, "内容" + i);
		}
		final ListView list = list(openMessages(true));
		waitFor(() -> list.getAdapter().getCount() == 50);
		// Selecting row 49, the last of the first page, and idling the main looper lets the list
		// ask for the next page. That brings the count to 57, which is 50 + 7.
		list.setSelection(49);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> list.getAdapter().getCount() == 57);
	}

	@Test
	public void mainMenuAsksGuestsToLogIn() {
		// No one is logged in, so the messages item must show the login prompt and start nothing.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_message);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void adviceIsStoredOnTheServer() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		AdviseActivity activity = Robolectric.setupActivity(AdviseActivity.class);
		// Sending with empty content is refused by a toast.
		activity.findViewById(R.id.advise_send_btn).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.advise_content)).setText("希望增加夜间模式");
		activity.findViewById(R.id.advise_send_btn).performClick();
		// The screen finishes only after the send, so the server's stored advice is read after
		// that point.
		waitFor(activity::isFinishing);
		assertEquals("希望增加夜间模式", MessageRoutes.advices(mServer).get(0).get("content").getAsString());
		// The stored entry carries the logged-in user's id, which is 20001 for this account.
		assertEquals(20001, MessageRoutes.advices(mServer).get(0).get("user_id").getAsLong());
	}
}
