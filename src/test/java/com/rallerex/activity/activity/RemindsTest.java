/*
 * Drives the message screen's reminder list against the stub server as one logged-in fan. Two
 * reminders are added on the server, and the list must show them with the later one first. A tap
 * marks the first item read in the cached list and opens that topic's comments. A long press with
 * the picker's second option stops reminders for the topic, and one with the first option removes
 * a row. A new screen that is forced to refresh sends a reminder of a missing topic to the
 * deleted-topic screen. All steps share one server and one cache, so each later count depends on
 * what the earlier steps left behind.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.model.RemindListResult;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.widget.abc_pull_to_refresh.RefreshLoadLayout;
import com.xiuba.lib.widget.dialog.ValuePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MessageRoutes;

/** Needs RemindFragment in the build (it waits on the topic screens: see the pom's excludes). */
@RunWith(RobolectricTestRunner.class)
public class RemindsTest extends ServerTest {

	@Test
	public void remindsListedMarkedReadStoppedAndDeleted() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// Dropping the cached list makes the screen load from the server. The wait on the read
		// flag below also relies on the screen writing the list back under this key.
		CacheUtils.getInstance().remove("remind_list");
		MessageRoutes.addRemind(mServer, 20001, "OFFICIAL_TOPIC", "t1", "新功能建议", "小甜甜");
		MessageRoutes.addRemind(mServer, 20001, "FAMILY_TOPIC", "t2", "家族聚会", "歌神阿杰");
		Intent intent = new Intent().putExtra(MessageActivity.SHOW_REMIND, true);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		final ListView list = ((RefreshLoadLayout) activity.findViewById(R.id.refresh_load_layout)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Item 0 is the reminder added last, so the list puts the newer one first.
		assertEquals("家族聚会", ((RemindListResult.Data) list.getAdapter().getItem(0)).getContent());

		list.performItemClick(null, 0, 0);
		// The tap must set the read flag on the cached copy's first item, not only on the row
		// shown.
		waitFor(() -> ((RemindListResult) CacheUtils.getInstance().get("remind_list")).getDataList().get(0).isRead());
		// A one-slot array lets the lambda keep the intent it polled, since a lambda can only
		// capture effectively final locals. getNextStartedActivity takes the intent off the
		// shadow's queue, so it cannot simply be read again afterwards.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		Intent comments = started[0];
		assertEquals(FamilyCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("t2", comments.getStringExtra("topic_id"));

		// stop reminding on the family topic: the server makes no more reminders for it
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((ValuePickerDialog<?>) ShadowDialog.getLatestDialog()).getValuePicker().performItemClick(null, 1, 1);
		// The condition holds only when addRemind returns null, which the test takes as the server
		// no longer accepting reminders for this topic.
		waitFor(() -> MessageRoutes.addRemind(mServer, 20001, "FAMILY_TOPIC", "t2", "家族聚会", "x") == null);
		// Stopping leaves the row in the open list; only the delete option below removes one.
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 with option 0 deletes that row, so one item is left.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		((ValuePickerDialog<?>) ShadowDialog.getLatestDialog()).getValuePicker().performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1);

		// a reminder of a topic that is gone opens the deleted-topic screen
		MessageRoutes.addRemind(mServer, 20001, "OFFICIAL_TOPIC", "gone", "旧话题", "小甜甜");
		// force_refresh makes this screen ask the server instead of showing the list cached by the
		// first screen.
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class,
				new Intent().putExtra(MessageActivity.SHOW_REMIND, true).putExtra("force_refresh", true)).setup().get();
		final ListView reloaded = ((RefreshLoadLayout) again.findViewById(R.id.refresh_load_layout)).getListView();
		// The new reminder at the top shows the forced load picked up a reminder added after the
		// first screen was built.
		waitFor(() -> reloaded.getAdapter().getCount() > 0
				&& "旧话题".equals(((RemindListResult.Data) reloaded.getAdapter().getItem(0)).getContent()));
		reloaded.performItemClick(null, 0, 0);
		// Each poll consumes one started intent, so any intent other than the deleted-topic one is
		// dropped and the wait goes on.
		waitFor(() -> {
			Intent opened = shadowOf(again).getNextStartedActivity();
			return opened != null && opened.getComponent().getClassName().equals(DeletedTopicActivity.class.getName());
		});
	}
}
