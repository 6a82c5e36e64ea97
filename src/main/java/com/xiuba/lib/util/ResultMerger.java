package com.xiuba.lib.util;

import com.xiuba.lib.model.ListResult;

/**
 * Joins the pages of a list as they load.
 */
public final class ResultMerger {
	private ResultMerger() {
	}

	/** The fresh page with the records held so far put before its own; the fresh page alone when nothing is held. */
	@SuppressWarnings("unchecked")
	public static ListResult merge(ListResult held, ListResult fresh) {
		if (held != null && held != fresh) {
			fresh.getDataList().addAll(0, held.getDataList());
		}
		return fresh;
	}
}
