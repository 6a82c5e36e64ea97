package com.xiuba.lib.util;

import com.xiuba.lib.model.ListResult;
import com.xiuba.sdk.request.BaseResult;

/**
 * Joins a newly loaded page to the list loaded before.
 */
public final class ResultMerger {
	private ResultMerger() {
	}

	/** The old list (null for none) with the page's items appended. */
	@SuppressWarnings("unchecked")
	public static BaseResult merge(ListResult old, ListResult page) {
		if (old == null) {
			return page;
		}
		old.getDataList().addAll(page.getDataList());
		return old;
	}
}
