package com.xiuba.sdk.util;

import java.util.ArrayList;
import java.util.List;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

	/** Reads the stream to its end as UTF-8 text, and closes it. */
	public static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
