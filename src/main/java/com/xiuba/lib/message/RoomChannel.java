package com.xiuba.lib.message;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.Message;
import com.xiuba.lib.model.RoomMessagesResult;
import com.xiuba.lib.model.SofaListResult;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.RequestBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The open live room's message channel: asks the server for the room's messages since the last
 * one (the server holds the ask until there are new ones; a logged-in user's ask carries the
 * access token, so the server counts the user in the room) and tells each, on the main thread, as
 * the DataEvent the room's views listen to. One room is open at a time.
 */
public final class RoomChannel implements Runnable {
	private static final Gson GSON = new Gson();
	private static RoomChannel sOpen;

	private final long mRoomId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mClosed;

	private RoomChannel(long roomId) {
		mRoomId = roomId;
	}

	/** Opens the room's channel (closing the one open before); it hears what happens from now on. */
	public static synchronized void open(long roomId) {
		close();
		sOpen = new RoomChannel(roomId);
		Thread thread = new Thread(sOpen, "room-channel-" + roomId);
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void close() {
		if (sOpen != null) {
			sOpen.mClosed = true;
			sOpen = null;
		}
	}

	@Override
	public void run() {
		// -1: only the count, so that the room's earlier messages are not told again
		int since = -1;
		while (!mClosed) {
			final RoomMessagesResult result = new RequestBuilder<RoomMessagesResult>(RoomMessagesResult.class,
					ApiConfig.getBaseUrl(), "room/messages").appendPath(mRoomId).addParam("since", since)
					.addParam("access_token", UserInfoHolder.getAccessToken()).executeSync();
			if (!result.isSuccess()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			since = result.getCount();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mClosed) {
						dispatch(result.getDataList());
					}
				}
			});
		}
	}

	/** Tells each message as its event. */
	static void dispatch(List<JsonObject> messages) {
		DataCenter center = DataCenter.getInstance();
		for (JsonObject message : messages) {
			String type = message.get("type").getAsString();
			if ("broadcast".equals(type)) {
				center.notifyDataChanged(DataEvent.MESSAGE_PARSE_BROADCAST, GSON.fromJson(message, Message.BroadcastModel.class));
			} else if ("enter".equals(type)) {
				center.notifyDataChanged(DataEvent.MESSAGE_PARSE_ENTER, message.get("nick_name").getAsString());
			} else if ("sofa".equals(type)) {
				center.notifyDataChanged(DataEvent.MESSAGE_PARSE_LIVE_SOFA_NOTIFY,
						GSON.fromJson(message.get("data"), SofaListResult.Data.class));
			} else if ("gift".equals(type)) {
				center.notifyDataChanged(DataEvent.GIFT_SHAPE_ANIMATION_NOTIFY, GSON.fromJson(message, Message.SendGiftModel.class));
			} else if ("puzzle_begin".equals(type)) {
				// title, picture, tiles across, tiles down
				center.notifyDataChanged(DataEvent.MESSAGE_PARSE_PUZZLE_BEGIN, new Object[]{message.get("title").getAsString(),
						message.get("pic_url").getAsString(), message.get("x").getAsInt(), message.get("y").getAsInt()});
			} else if ("puzzle_win".equals(type)) {
				try {
					center.notifyDataChanged(DataEvent.MESSAGE_PARSE_PUZZLE_WIN, new JSONObject(message.toString()));
				} catch (JSONException e) {
					// Gson wrote it: it is JSON
				}
			}
		}
	}
}
