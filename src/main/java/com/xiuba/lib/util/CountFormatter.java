package com.xiuba.lib.util;

import com.xiuba.lib.model.RoomListResult;

/**
 * Counts as shown: in 万 (ten thousands) from ten thousand up.
 */
public final class CountFormatter {
	private CountFormatter() {
	}

	public static String format(int count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
	}

	/** Formats the audience count of each room: never below zero. */
	public static void format(RoomListResult result) {
		for (RoomListResult.Data room : result.getDataList()) {
			room.setVisitorCount(Math.max(room.getVisitorCount(), 0));
		}
	}
}
