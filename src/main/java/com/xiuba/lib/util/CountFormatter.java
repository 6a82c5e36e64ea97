package com.xiuba.lib.util;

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
}
