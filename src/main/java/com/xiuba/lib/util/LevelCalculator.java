package com.xiuba.lib.util;

import com.xiuba.lib.R;

/**
 * Levels: a star's from the beans received in all, a user's from the coins spent in all.
 */
public final class LevelCalculator {
	private static final long[] STAR_LEVELS = {0, 10000, 50000, 100000};
	private static final long[] USER_LEVELS = {0, 10000, 100000, 1000000};
	private static final int[] STAR_ICONS = {R.drawable.img_star_level_0, R.drawable.img_star_level_1,
			R.drawable.img_star_level_2, R.drawable.img_star_level_3};
	private static final int[] USER_ICONS = {R.drawable.img_user_level_0, R.drawable.img_user_level_1,
			R.drawable.img_user_level_2, R.drawable.img_user_level_3};

	private LevelCalculator() {
	}

	/** A level reached. */
	public static final class LevelInfo {
		private final long mLevel;

		LevelInfo(long level) {
			mLevel = level;
		}

		public long getLevel() {
			return mLevel;
		}
	}

	public static LevelInfo getStarLevelInfo(long beanCountTotal) {
		return new LevelInfo(level(STAR_LEVELS, beanCountTotal));
	}

	/** A user's level from the coins spent. */
	public static LevelInfo calculate(long coinSpendTotal) {
		return new LevelInfo(level(USER_LEVELS, coinSpendTotal));
	}

	public static int getStarLevelIcon(int level) {
		return STAR_ICONS[Math.max(0, Math.min(level, STAR_ICONS.length - 1))];
	}

	public static int getUserLevelIcon(int level) {
		return USER_ICONS[Math.max(0, Math.min(level, USER_ICONS.length - 1))];
	}

	private static int level(long[] thresholds, long value) {
		int level = 0;
		while (level + 1 < thresholds.length && value >= thresholds[level + 1]) {
			level++;
		}
		return level;
	}
}
