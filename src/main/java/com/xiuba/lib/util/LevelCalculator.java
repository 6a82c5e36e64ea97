package com.xiuba.lib.util;

import com.xiuba.lib.R;

/**
 * Levels from totals: a star's from the beans received, a user's (wealth) from the coins spent.
 */
public final class LevelCalculator {
	private LevelCalculator() {
	}

	/** A level, the total it was computed from and the total at which the next level starts. */
	public static final class LevelInfo {
		private final long mLevel;
		private final long mCurrentValue;
		private final long mNextLevelValue;

		LevelInfo(long level, long currentValue, long nextLevelValue) {
			mLevel = level;
			mCurrentValue = currentValue;
			mNextLevelValue = nextLevelValue;
		}

		public long getLevel() {
			return mLevel;
		}

		public long getCurrentValue() {
			return mCurrentValue;
		}

		/** At the highest level, the value itself. */
		public long getNextLevelValue() {
			return mNextLevelValue;
		}
	}

	/** The user (wealth) level for the coins spent. */
	public static LevelInfo calculate(long coinSpendTotal) {
		return levelOf(LevelConstants.LevelType.USER_LEVEL, coinSpendTotal);
	}

	public static LevelInfo getStarLevelInfo(long beanCountTotal) {
		return levelOf(LevelConstants.LevelType.STAR_LEVEL, beanCountTotal);
	}

	public static int getStarLevelIcon(int level) {
		return R.drawable.img_star_level;
	}

	public static int getUserLevelIcon(int level) {
		return R.drawable.img_user_level;
	}

	private static LevelInfo levelOf(LevelConstants.LevelType type, long value) {
		long[] thresholds = type.getThresholds();
		int level = 0;
		while (level + 1 < thresholds.length && value >= thresholds[level + 1]) {
			level++;
		}
		long next = level + 1 < thresholds.length ? thresholds[level + 1] : value;
		return new LevelInfo(level, value, next);
	}
}
