package com.xiuba.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the server takes them.
 */
public final class DateUtils {
	private DateUtils() {
	}

	/** The day of the time, e.g. "2014-05-20" with the separator "-". */
	public static String format(long millis, String separator) {
		return new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd").format(new Date(millis));
	}
}
