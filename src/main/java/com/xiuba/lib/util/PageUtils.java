package com.xiuba.lib.util;

import com.xiuba.lib.model.ListResult;

/**
 * Page arithmetic for paged lists.
 */
public final class PageUtils {
	private PageUtils() {
	}

	/** How many pages of pageSize the result already holds (its page times its size, rounded up). */
	public static int getPage(ListResult<?> result, int pageSize) {
		return (result.getPage() * result.getSize() + pageSize - 1) / pageSize;
	}

	/** The page after those loaded so far; 1 when nothing is loaded. */
	public static int getNextPage(ListResult<?> loaded, int pageSize) {
		return loaded == null ? 1 : getPage(loaded, pageSize) + 1;
	}
}
