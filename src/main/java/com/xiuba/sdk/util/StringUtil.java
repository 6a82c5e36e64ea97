package com.xiuba.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Text helpers.
 */
public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The parts of the text between the separators, e.g. "a*b" split by "*" gives [a, b]. */
	public static List<String> split(String text, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		for (int end; (end = text.indexOf(separator, start)) >= 0; start = end + separator.length()) {
			parts.add(text.substring(start, end));
		}
		parts.add(text.substring(start));
		return parts;
	}
}
