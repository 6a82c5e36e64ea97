package com.xiuba.lib.config;

/**
 * Keys of the statistics events' attributes.
 */
public final class StatConstants {
	private StatConstants() {
	}

	/** The rank page's lists. */
	public enum RankPage {
		GIFT_RANK("gift_rank");

		private final String mKey;

		RankPage(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}
	}
}
