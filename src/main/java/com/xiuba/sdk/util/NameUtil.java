package com.xiuba.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and dates as text.
 */
public final class NameUtil {
	private NameUtil() {
	}

	/** A new name: the prefix and the time now. */
	public static String generateName(String prefix) {
		return prefix + System.currentTimeMillis();
	}

	/** The day of the time in ms, its parts joined by the separator: 2024.05.01. */
	public static String formatTime(long timestamp, String separator) {
		return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd", Locale.CHINA).format(new Date(timestamp));
	}
}
