package com.xiuba.lib.ui;

import com.xiuba.lib.model.RoomInfoResult;
import com.xiuba.lib.model.StarInfoResult;
import com.xiuba.lib.util.LevelCalculator;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.sdk.util.params.CommonParams;

/**
 * What the live room shows as it runs: the broadcast and gift marquees and the enter messages; and
 * the room now open, with its room and star info as they load.
 */
public final class MarqueeSettings {
	private static boolean sBroadcastEnabled = PrefsManager.getPreferences().getBoolean("show_broadcast_marquee", true);
	private static boolean sGiftEnabled = PrefsManager.getPreferences().getBoolean("show_gift_marquee", true);
	private static boolean sEnterMessageEnabled = PrefsManager.getPreferences().getBoolean("show_enter_message", true);

	private static long sRoomId;
	private static RoomInfoResult sRoomInfo;
	private static StarInfoResult sStarInfo;

	private MarqueeSettings() {
	}

	/** Whether the app was published through the UC channel, which shows the full live menu. */
	public static boolean isFromUc() {
		return "uc".equals(CommonParams.getParams().get("f"));
	}

	/** Opens a room: its infos are dropped until they load again. */
	public static void setRoomId(long roomId) {
		sRoomId = roomId;
		sRoomInfo = null;
		sStarInfo = null;
	}

	public static long getRoomId() {
		return sRoomId;
	}

	public static RoomInfoResult getRoomInfo() {
		return sRoomInfo;
	}

	public static void setRoomInfo(RoomInfoResult roomInfo) {
		sRoomInfo = roomInfo;
	}

	public static StarInfoResult getStarInfo() {
		return sStarInfo;
	}

	public static void setStarInfo(StarInfoResult starInfo) {
		sStarInfo = starInfo;
	}

	public static boolean isLive() {
		return sRoomInfo != null && sRoomInfo.getData().isLive();
	}

	public static String getLiveId() {
		return sRoomInfo == null ? null : sRoomInfo.getData().getLiveId();
	}

	/** The room's star; a room's id is its star's id. */
	public static long getStarId() {
		return sRoomId;
	}

	public static String getStarNickName() {
		return sRoomInfo == null ? null : sRoomInfo.getData().getUser().getNickName();
	}

	/** The star's level from the beans the star has earned; 0 until the star info loads. */
	public static int getStarLevel() {
		return sStarInfo == null ? 0
				: (int) LevelCalculator.getStarLevelInfo(sStarInfo.getData().getUser().getFinance().getBeanCountTotal()).getLevel();
	}

	/** The star's price for a song, 0 when the star set none. */
	public static long getSongPrice() {
		return sStarInfo == null ? 0 : sStarInfo.getData().getRoom().getSongPrice();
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

}
