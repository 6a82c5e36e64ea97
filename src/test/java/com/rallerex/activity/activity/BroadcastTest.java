/*
 * Drives SendBroadcastActivity against the server behind ServerTest, logging in as seeded users
 * and checking two things: what the screen does (toast, finishing) and what the server stored
 * (room messages, horn count, coin balance). The send helper builds the screen for room 10001,
 * waits until the horn label shows the expected count, then types the text and clicks send.
 * Requests complete asynchronously, so the tests poll with waitFor before each server-side
 * assertion.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.util.UserInfoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageRoutes;

/** Needs SendBroadcastActivity in the build (it waits on the login screen: see the pom's excludes). */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest extends ServerTest {

	/** Opens the screen as the live menu does, waits for the horns and sends the text. */
	private SendBroadcastActivity send(String text, long hornsShown) throws Exception {
		// The room id extra is the same 10001 that the assertions read back through
		// MessageRoutes.roomMessages.
		Intent intent = new Intent().putExtra("room_id", 10001L);
		SendBroadcastActivity activity = Robolectric.buildActivity(SendBroadcastActivity.class, intent).setup().get();
		TextView horns = (TextView) activity.findViewById(R.id.id_broadcast_num);
		// Clicking before the label matches broadcast_hint formatted with hornsShown would race
		// the horn count's load, and the click could act on a different count.
		waitFor(() -> horns.getText().toString().equals(activity.getString(R.string.broadcast_hint, hornsShown)));
		((EditText) activity.findViewById(R.id.input_box)).setText(text);
		activity.findViewById(R.id.id_send_btn).performClick();
		return activity;
	}

	/**
	 * Reads the finance object from the server's own user record, so balances are what the server
	 * stored, not the app's cached copy.
	 */
	private JsonObject finance(String email) {
		return mServer.findUser(email).getAsJsonObject("finance");
	}

	@Test
	public void aHornIsUsedFirstThenCoinsAndTheRoomGetsTheBroadcast() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		// Before any send, a click with nothing typed must only toast the prompt for content.
		assertEquals("请输入广播内容", clickEmpty());
		// With one horn shown the send uses the horn: afterwards user 20001 has 0 horns and the
		// balance is still 50000.
		assertTrue(send("大家好", 1).isFinishing());
		waitFor(() -> MessageRoutes.roomMessages(mServer, 10001).size() == 1);
		assertEquals(0, MessageRoutes.horns(mServer, 20001));
		assertEquals(50000, finance("fan@liveshow.example").get("coin_count").getAsLong());

		// With no horns left the second message is paid in coins: 50000 − 49500 = 500 per
		// broadcast.
		assertTrue(send("再来一条", 0).isFinishing());
		waitFor(() -> MessageRoutes.roomMessages(mServer, 10001).size() == 2);
		// Index 1 is the second stored message, so the room list keeps messages in send order.
		assertEquals("再来一条", MessageRoutes.roomMessages(mServer, 10001).get(1).get("content").getAsString());
		assertEquals(49500, finance("fan@liveshow.example").get("coin_count").getAsLong());
		// The app's cached user info must also reach 49500, which happens some time after the
		// server has changed.
		waitFor(() -> UserInfoHolder.getUserInfo().getData().getFinance().getCoinCount() == 49500);
	}

	@Test
	public void tooFewCoinsLeadToRechargeAndTheServerRefusesThemToo() throws Exception {
		loginAs("star1@liveshow.example", "star123");
		// star1 starts with too few coins, so the app refuses locally with the recharge toast and
		// keeps the screen open.
		SendBroadcastActivity activity = send("你好", 0);
		assertEquals("金币不足，请先充值", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// the app believes it has coins the server does not: the server refuses and stores nothing
		UserInfoResult.Data data = UserInfoHolder.getUserInfo().getData();
		// The cached balance of 1000 passes the app's own check, while 499 on the server is one
		// below the 500 a broadcast cost above.
		data.getFinance().setCoinCount(1000);
		finance("star1@liveshow.example").addProperty("coin_count", 499);
		assertTrue(send("你好", 0).isFinishing());
		// A refusal gives nothing to wait on, so the sleep leaves the request time to finish
		// before the test checks that no message was stored and the balance is unchanged.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(0, MessageRoutes.roomMessages(mServer, 10001).size());
		assertEquals(499, finance("star1@liveshow.example").get("coin_count").getAsLong());
	}

	/**
	 * Builds the screen without a room_id extra and clicks send on an empty input, returning the
	 * toast that click produced.
	 */
	private String clickEmpty() {
		SendBroadcastActivity activity = Robolectric.buildActivity(SendBroadcastActivity.class).setup().get();
		activity.findViewById(R.id.id_send_btn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}
}
