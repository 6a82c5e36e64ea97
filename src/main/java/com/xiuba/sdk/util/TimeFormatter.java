package com.xiuba.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a time as the server writes it: yyyyMMddHHmmss, in local time.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	public static String format(long timeMs) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(timeMs));
	}
}
