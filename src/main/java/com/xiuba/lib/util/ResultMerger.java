package com.xiuba.lib.util;

import com.xiuba.lib.model.StarPhotoListResult;

import java.util.List;

/**
 * Joins a newly loaded page to the pages loaded before it.
 */
public final class ResultMerger {
	private ResultMerger() {
	}

	/**
	 * The loaded list with the page's items put at the page's place ((page - 1) * size on), over
	 * what was there; it takes the page's number and size.
	 */
	public static Object merge(StarPhotoListResult loaded, StarPhotoListResult page) {
		if (loaded == null) {
			return page;
		}
		List<StarPhotoListResult.Data> items = loaded.getDataList();
		int index = Math.min((page.getPage() - 1) * page.getSize(), items.size());
		for (StarPhotoListResult.Data item : page.getDataList()) {
			if (index < items.size()) {
				items.set(index, item);
			} else {
				items.add(item);
			}
			index++;
		}
		loaded.setPage(page.getPage());
		loaded.setSize(page.getSize());
		return loaded;
	}
}
