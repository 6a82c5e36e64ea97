package com.xiuba.lib.util;

import com.xiuba.lib.model.StarPhotoListResult;

/**
 * Joins a newly loaded page to the pages loaded before it.
 */
public final class ResultMerger {
	private ResultMerger() {
	}

	/** The loaded list with the page's items appended; it takes the page's number and size. */
	public static Object merge(StarPhotoListResult loaded, StarPhotoListResult page) {
		if (loaded == null) {
			return page;
		}
		loaded.getDataList().addAll(page.getDataList());
		loaded.setPage(page.getPage());
		loaded.setSize(page.getSize());
		return loaded;
	}
}
