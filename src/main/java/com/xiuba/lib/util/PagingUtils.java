package com.xiuba.lib.util;

import com.xiuba.lib.model.PagedResult;

/**
 * Paging of lists loaded page by page.
 */
public final class PagingUtils {
	private PagingUtils() {
	}

	/** The page after those loaded so far in pages of the given size; 1 when nothing is loaded. */
	public static int getNextPage(PagedResult<?> loaded, int size) {
		return loaded == null ? 1 : loaded.getPage() * loaded.getSize() / size + 1;
	}

	/** Appends a new page to the list loaded so far (the page itself when there is none). */
	@SuppressWarnings("unchecked")
	public static <T extends PagedResult> T merge(T loaded, T page) {
		if (loaded == null) {
			return page;
		}
		loaded.getDataList().addAll(page.getDataList());
		loaded.setPage(page.getPage());
		loaded.setSize(page.getSize());
		return loaded;
	}
}
