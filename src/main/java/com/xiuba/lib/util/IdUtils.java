/*
 * Tells whether an id is in a list, a null list counting as empty.
 */
package com.xiuba.lib.util;

import java.util.List;

/**
 * Id lists.
 */
public final class IdUtils {
	private IdUtils() {
	}

	public static boolean contains(List<String> ids, String id) {
		return ids != null && ids.contains(id);
	}
}
