package com.xiuba.lib.util;

import com.xiuba.lib.model.GiftListResult;

/**
 * The gifts by id, from the gift list that the start loads into the cache.
 */
public final class GiftCache {
	private GiftCache() {
	}

	/** The gift, or null if the list is not loaded or has no such gift. */
	public static GiftListResult.Gift getGift(long id) {
		GiftListResult list = (GiftListResult) CacheUtils.getInstance().get("GiftList");
		if (list != null) {
			for (GiftListResult.Gift gift : list.getDataList()) {
				if (gift.getId() == id) {
					return gift;
				}
			}
		}
		return null;
	}
}
