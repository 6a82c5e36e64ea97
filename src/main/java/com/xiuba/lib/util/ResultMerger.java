package com.xiuba.lib.util;

import com.xiuba.lib.model.ListResult;

import java.util.List;

/**
 * Joins a newly loaded page to the pages loaded before it.
 */
public final class ResultMerger {
	private ResultMerger() {
	}

	/**
	 * The loaded list with the page's items put at the page's place ((page - 1) * size on, or at
	 * the end when the page has no number), over what was there; it takes the page's number and size.
	 */
	@SuppressWarnings("unchecked")
	public static ListResult merge(ListResult loaded, ListResult page) {
		if (loaded == null || loaded == page) {
			return page;
		}
		List<Object> items = loaded.getDataList();
		int index = page.getPage() >= 1 && page.getSize() > 0
				? Math.min((page.getPage() - 1) * page.getSize(), items.size()) : items.size();
		for (Object item : (List<Object>) page.getDataList()) {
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
