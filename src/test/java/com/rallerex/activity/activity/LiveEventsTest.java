/*
 * Tests how a live room reacts to events the test server pushes over the room's channel:
 * broadcasts, seat changes, gifts, entrances and a jigsaw game started by the star. Each test
 * enters rooms through enter, which waits until the server holds exactly one waiting channel
 * request for that room, while other users act through call as separate server clients. A
 * DataCenter listener records the payloads in arrival order, and @After destroys every room
 * entered and unregisters the listener.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.widget.GiftShapeAnimationView;
import com.rallerex.activity.widget.game.Jigsaw.JigsawDialog;
import com.rallerex.activity.widget.game.Jigsaw.JigsawResultDialog;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.Message;
import com.xiuba.lib.model.RoomInfoResult;
import com.xiuba.lib.model.SofaListResult;
import com.xiuba.lib.ui.MarqueeSettings;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.EventRoutes;

/** The live room's events as its channel brings them from the server. */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsTest extends ServerTest {
	/**
	 * Controllers of the rooms opened by enter, kept so that leave can destroy each one.
	 */
	private final List<ActivityController<LiveActivity>> mRooms = new ArrayList<>();
	/** What the listener heard, in order. */
	private final List<Object> mHeard = new ArrayList<>();
	private final DataChangeListener mListener = new DataChangeListener() {
		@Override
		public void onDataChanged(DataEvent event, Object data) {
			// Each payload is kept as delivered; the tests cast it to the model type its event
			// carries.
			mHeard.add(data);
		}
	};

	/** Enters the room as the room lists do, once its channel listens. */
	private LiveActivity enter(long roomId) throws Exception {
		// Both extras carry the same id, so the room id also serves as the star id here.
		Intent intent = new Intent().putExtra("room_id", roomId).putExtra("star_id", roomId);
		mRooms.add(Robolectric.buildActivity(LiveActivity.class, intent).setup());
		// Events sent after this wait find the room's channel already listening.
		waitFor(() -> EventRoutes.waiting(mServer, roomId) == 1);
		return mRooms.get(mRooms.size() - 1).get();
	}

	@After
	public void leave() {
		for (ActivityController<LiveActivity> room : mRooms) {
			room.destroy();
		}
		// DataCenter is a shared instance, so without this the listener would go on collecting in
		// later tests.
		DataCenter.getInstance().unregister(mListener);
	}

	/** What another client asks of the server: the path, then parameter names and values. */
	private BaseResult call(String path, Object... params) {
		RequestBuilder<BaseResult> request = new RequestBuilder<BaseResult>(BaseResult.class, mServer.getBaseUrl(), path);
		// Params come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException and
		// a name that is not a String throws ClassCastException.
		for (int i = 0; i < params.length; i += 2) {
			request.addParam((String) params[i], params[i + 1]);
		}
		return request.executeSync();
	}

	@Test
	public void sofaChangesAndBroadcastsReachTheRoomOnly() throws Exception {
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_BROADCAST, mListener);
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, mListener);
		String fan2 = mServer.login("fan2@liveshow.example", "fan123");
		// Sent before the room is entered, so it must not show up in mHeard.
		assertTrue(call("room/broadcast/" + fan2 + "/10001", "content", "before").isSuccess());
		enter(10001);
		// Sent to another room, so the listener must not hear this one either.
		assertTrue(call("room/broadcast/" + fan2 + "/10003", "content", "elsewhere").isSuccess());
		assertTrue(call("room/broadcast/" + fan2 + "/10001", "content", "大家好").isSuccess());
		// The event gets its data while mServer's monitor is held, so server code that locks the
		// same object reads it only once complete.
		synchronized (mServer) {
			// as the grab of a sofa tells the room
			EventRoutes.send(mServer, 10001, "sofa").add("data", new Gson().fromJson("{\"sofas\":[{\"_id\":2,\"user_id\":20002}],\"users\":[]}", JsonObject.class));
		}
		// Exactly two: this room's later broadcast, then the sofa event; the earlier broadcast and
		// the other room's are left out.
		waitFor(() -> mHeard.size() == 2);
		assertEquals("大家好", ((Message.BroadcastModel) mHeard.get(0)).getContent());
		assertEquals("小粉丝", ((Message.BroadcastModel) mHeard.get(0)).getNickName());
		// 20002 is the user id placed in the pushed sofa list above.
		assertEquals(20002, ((SofaListResult.Data) mHeard.get(1)).getSofaList().get(0).getUserId());
	}

	@Test
	public void theMarqueeShowsBroadcastsGiftsAndEntrancesWhileTheirSwitchesAreOn() throws Exception {
		ActivityRefresher.initGoodsList();
		// The gift list is loaded and cached before the room opens, so the gift events later in
		// the test can be shown by name.
		waitFor(() -> CacheUtils.getInstance().contains("GiftList"));
		TextView marquee = (TextView) enter(10001).findViewById(R.id.id_live_marquee);
		DataCenter.getInstance().register(DataEvent.MESSAGE_PARSE_BROADCAST, mListener);
		DataCenter.getInstance().register(DataEvent.GIFT_SHAPE_ANIMATION_NOTIFY, mListener);
		String fan2 = mServer.login("fan2@liveshow.example", "fan123");
		MarqueeSettings.setBroadcastEnabled(false);
		MarqueeSettings.setGiftEnabled(false);
		assertTrue(call("room/broadcast/" + fan2 + "/10001", "content", "悄悄话").isSuccess());
		assertTrue(call("live/send_gift/" + fan2 + "/10001/1", "count", 1).isSuccess());
		// Both events reached the listener while the switches were off, so the empty marquee is a
		// real check and not just a delay.
		waitFor(() -> mHeard.size() == 2);
		assertEquals("", marquee.getText().toString());
		MarqueeSettings.setBroadcastEnabled(true);
		MarqueeSettings.setGiftEnabled(true);
		MarqueeSettings.setEnterMessageEnabled(true);
		assertTrue(call("room/broadcast/" + fan2 + "/10001", "content", "大家好").isSuccess());
		// The marquee shows the sender's nickname, a full-width colon, then the content.
		waitFor(() -> "小粉丝：大家好".equals(marquee.getText().toString()));
		assertTrue(call("live/send_gift/" + fan2 + "/10001/2", "count", 10).isSuccess());
		waitFor(() -> "小粉丝 送给主播 10 个棒棒糖".equals(marquee.getText().toString()));
		// a logged-in user's channel asks: the user enters the room
		call("room/messages/10001", "access_token", mServer.login("fan@liveshow.example", "fan123"));
		waitFor(() -> "土豪粉 进入了直播间".equals(marquee.getText().toString()));
	}

	private SoundPool sounds(LiveActivity room) throws Exception {
		// Fields are looked up by name on LiveActivity itself and then on the player's declared
		// type, so renaming either field or moving soundPool to a superclass breaks this.
		Field player = LiveActivity.class.getDeclaredField("mPuzzleSoundPlayer");
		player.setAccessible(true);
		Field pool = player.getType().getDeclaredField("soundPool");
		pool.setAccessible(true);
		return (SoundPool) pool.get(player.get(room));
	}

	/** Begins the star's 2 x 2 jigsaw and waits for its dialog. */
	private JigsawDialog begin(String star) throws Exception {
		// Clears the recorded dialogs so the wait below only passes on a dialog opened by this
		// game.
		ShadowDialog.reset();
		// A 2 by 2 board, the four cells that solve expects.
		assertTrue(call("live/puzzle_begin/" + star, "title", "猜猜我", "x", 2, "y", 2).isSuccess());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof JigsawDialog);
		return (JigsawDialog) ShadowDialog.getLatestDialog();
	}

	/** Slides the gap clockwise round the board until the picture is whole (at most 11 moves). */
	private void solve(JigsawDialog jigsaw) {
		GridLayout board = (GridLayout) jigsaw.findViewById(R.id.id_jigsaw_board);
		// Cells are 0 1 on the top row and 2 3 below; for a gap at g the tile at clockwise[g] is
		// clicked, e.g. gap 0 takes the tile from 1, gap 1 from 3, gap 3 from 2, gap 2 from 0, so
		// the gap travels clockwise.
		int[] clockwise = {1, 3, 0, 2};
		TextView steps = (TextView) jigsaw.findViewById(R.id.id_jigsaw_steps);
		// Stops once the steps text starts with the solved prefix, or after 12 clicks, so a board
		// that never solves fails a later check instead of looping forever.
		for (int moves = 0; moves < 12 && !steps.getText().toString().startsWith("拼好了"); moves++) {
			int gap = 0;
			// The cell tagged 3 is taken as the gap; if no cell has that tag, getChildAt runs past
			// the end, returns null and getTag throws.
			while ((Integer) board.getChildAt(gap).getTag() != 3) {
				gap++;
			}
			board.getChildAt(clockwise[gap]).performClick();
		}
	}

	private int resultImage() {
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result instanceof JigsawResultDialog);
		// The result image is taken as the first child of the dialog's content frame.
		ImageView image = (ImageView) ((ViewGroup) result.findViewById(android.R.id.content)).getChildAt(0);
		// Returns the resource id the drawable was built from, compared with the win and no-win
		// images.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theFirstSolverWinsTheJigsawAndTheOthersLose() throws Exception {
		loginAs("fan@liveshow.example", "fan123");
		MarqueeSettings.setRoomId(10001);
		// Room id and room info are set directly; the jigsaw title below takes the star's nickname
		// from this room info.
		MarqueeSettings.setRoomInfo(new Gson().fromJson("{\"code\":1,\"data\":{\"user\":{\"nick_name\":\"小甜甜\"}}}", RoomInfoResult.class));
		String star = mServer.login("star1@liveshow.example", "star123");
		// A user who is not the star gets a non-success code and no game starts.
		assertEquals(30413, call("live/puzzle_begin/" + mServer.login("fan2@liveshow.example", "fan123")).getCode());
		// a room left earlier no longer opens the jigsaw
		Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("room_id", 10003L)).setup().destroy();
		LiveActivity room = enter(10001);

		JigsawDialog jigsaw = begin(star);
		// Only one dialog shows, so the destroyed room 10003 opened none.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("小甜甜 的拼图：猜猜我", ((TextView) jigsaw.findViewById(R.id.id_jigsaw_title)).getText().toString());
		assertTrue(shadowOf(sounds(room)).wasResourcePlayed(R.raw.sound_jigsaw_start));
		solve(jigsaw);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof JigsawResultDialog);
		assertEquals(R.drawable.img_jigsaw_win, resultImage());
		assertTrue(shadowOf(sounds(room)).wasResourcePlayed(R.raw.sound_jigsaw_win));
		// The first solver hears the win sound and never the no-win one.
		assertFalse(shadowOf(sounds(room)).wasResourcePlayed(R.raw.sound_jigsaw_no_win));
		jigsaw.findViewById(R.id.id_jigsaw_close).performClick();

		// a guest may play but not send the result; another fan wins
		CacheUtils.getInstance().remove("AccessToken");
		// With both cache entries gone, the app treats the user as a guest for the next game.
		CacheUtils.getInstance().remove("UserInfo");
		jigsaw = begin(star);
		solve(jigsaw);
		// As a guest the solved board only raises the login toast; the result then comes from the
		// server once another user reports a win.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// fan2 reports the win with 5 steps, which makes this room show the no-win image.
		assertTrue(call("live/puzzle_win/" + mServer.login("fan2@liveshow.example", "fan123") + "/10001", "step", 5).isSuccess());
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof JigsawResultDialog);
		assertEquals(R.drawable.img_jigsaw_no_win, resultImage());
		assertTrue(shadowOf(sounds(room)).wasResourcePlayed(R.raw.sound_jigsaw_no_win));
	}

	/** A surface that draws into a picture and notes whether a frame showed anything. */
	private static final class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * A 480 by 800 frame; every lockCanvas draws into this same bitmap, so drawings build up
		 * across frames.
		 */
		final Bitmap mFrame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		/**
		 * volatile so that a flag set when a frame is posted is seen by the waitFor poll on the
		 * test thread.
		 */
		volatile boolean mShown;

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored; each lock hands out a new Canvas over the whole
			// bitmap.
			return new Canvas(mFrame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// All 384000 pixels are copied per posted frame; any non-zero pixel, i.e. anything but
			// fully transparent black, sets mShown, and nothing clears it.
			int[] pixels = new int[480 * 800];
			mFrame.getPixels(pixels, 0, 480, 0, 0, 480, 800);
			for (int pixel : pixels) {
				mShown |= pixel != 0;
			}
		}
	}

	@Test
	public void aGiftSentInTheRoomPlaysItsShape() throws Exception {
		ActivityRefresher.initGoodsList();
		waitFor(() -> CacheUtils.getInstance().contains("GiftList"));
		LiveActivity room = enter(10001);
		ViewGroup content = (ViewGroup) room.findViewById(android.R.id.content);
		// The animation view is taken as the last child of the content frame, so any view added
		// after it breaks this lookup.
		GiftShapeAnimationView view = (GiftShapeAnimationView) content.getChildAt(content.getChildCount() - 1);
		Surface surface = new Surface();
		// Passing this surface to each callback makes the view draw into mFrame.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface);
		}

		String fan2 = mServer.login("fan2@liveshow.example", "fan123");
		// A refused gift first: 7 of gift 3 returns a non-success code.
		assertEquals(30412, call("live/send_gift/" + fan2 + "/10001/3", "count", 7).getCode());
		assertTrue(call("live/send_gift/" + fan2 + "/10001/2", "count", 10).isSuccess());
		// Balances after the accepted gift of 10 of gift 2.
		assertEquals(2500, mServer.findUser("fan2@liveshow.example").getAsJsonObject("finance").get("coin_count").getAsLong());
		assertEquals(5500, mServer.findUser("star1@liveshow.example").getAsJsonObject("finance").get("bean_count").getAsLong());
		JsonObject record = mServer.giftRecords.get(mServer.giftRecords.size() - 1);
		// 20002 is fan2's user id, the sender of the last gift record.
		assertEquals(20002, record.get("from").getAsLong());
		assertEquals(10, record.get("count").getAsInt());
		// The shape counts as played once any posted frame has a non-zero pixel.
		waitFor(() -> surface.mShown);
	}
}
