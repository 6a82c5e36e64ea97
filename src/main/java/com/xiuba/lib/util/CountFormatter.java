package com.xiuba.lib.util;

import com.xiuba.lib.model.RoomListResult;

/**
 * Counts as they are shown: never below zero.
 */
public final class CountFormatter {
	private CountFormatter() {
	}

	public static int format(int count) {
		return Math.max(count, 0);
	}

	/** Formats the audience count of each room. */
	public static void format(RoomListResult result) {
		for (RoomListResult.Data room : result.getDataList()) {
			room.setVisitorCount(format(room.getVisitorCount()));
		}
	}
}
