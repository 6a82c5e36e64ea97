package com.xiuba.lib.ui;

import com.xiuba.lib.model.RoomInfoResult;
import com.xiuba.lib.util.PrefsManager;

/**
 * What the live room shows as it runs: the broadcast and gift marquees and the enter messages.
 */
public final class MarqueeSettings {
	private static boolean sBroadcastEnabled = PrefsManager.getPreferences().getBoolean("show_broadcast_marquee", true);
	private static boolean sGiftEnabled = PrefsManager.getPreferences().getBoolean("show_gift_marquee", true);
	private static boolean sEnterMessageEnabled = PrefsManager.getPreferences().getBoolean("show_enter_message", true);

	/** The room open now and its info, as the live room loads them. */
	private static long sRoomId;
	private static RoomInfoResult sRoomInfo;

	private MarqueeSettings() {
	}

	public static boolean isBroadcastEnabled() {
		return sBroadcastEnabled;
	}

	public static void setBroadcastEnabled(boolean enabled) {
		sBroadcastEnabled = enabled;
	}

	public static boolean isGiftEnabled() {
		return sGiftEnabled;
	}

	public static void setGiftEnabled(boolean enabled) {
		sGiftEnabled = enabled;
	}

	public static boolean isEnterMessageEnabled() {
		return sEnterMessageEnabled;
	}

	public static void setEnterMessageEnabled(boolean enabled) {
		sEnterMessageEnabled = enabled;
	}

	public static long getRoomId() {
		return sRoomId;
	}

	public static void setRoomId(long roomId) {
		sRoomId = roomId;
	}

	public static RoomInfoResult getRoomInfo() {
		return sRoomInfo;
	}

	public static void setRoomInfo(RoomInfoResult roomInfo) {
		sRoomInfo = roomInfo;
	}
}
