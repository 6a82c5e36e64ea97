package com.xiuba.lib.util;

/**
 * The level scales: star levels by beans received, user (wealth) levels by coins spent.
 */
public final class LevelConstants {
	private LevelConstants() {
	}

	public enum LevelType {
		STAR_LEVEL(new long[]{0, 1000, 5000, 10000, 30000, 60000, 100000, 200000, 400000, 700000, 1000000}),
		USER_LEVEL(new long[]{0, 1000, 3000, 6000, 10000, 20000, 40000, 70000, 100000, 150000, 200000, 300000, 500000,
				800000, 1200000, 2000000});

		private final long[] mThresholds;

		LevelType(long[] thresholds) {
			mThresholds = thresholds;
		}

		/** The value at which each level starts, level 0 first. */
		long[] getThresholds() {
			return mThresholds;
		}

		/** The highest level. */
		public int getMaxLevel() {
			return mThresholds.length - 1;
		}
	}
}
