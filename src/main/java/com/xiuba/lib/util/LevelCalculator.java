package com.xiuba.lib.util;

import com.xiuba.lib.R;

/**
 * Levels: a star's from the beans earned in all, a user's from the coins spent in all. Level n
 * starts at n*n*n times the step of its kind.
 */
public final class LevelCalculator {
	private static final long STAR_STEP = 200;
	private static final long USER_STEP = 100;
	/** One icon for each five levels. */
	private static final int LEVELS_PER_ICON = 5;
	private static final int[] STAR_ICONS = {R.drawable.img_star_level_0, R.drawable.img_star_level_1,
			R.drawable.img_star_level_2, R.drawable.img_star_level_3, R.drawable.img_star_level_4};
	private static final int[] USER_ICONS = {R.drawable.img_user_level_0, R.drawable.img_user_level_1,
			R.drawable.img_user_level_2, R.drawable.img_user_level_3, R.drawable.img_user_level_4,
			R.drawable.img_user_level_5, R.drawable.img_user_level_6, R.drawable.img_user_level_7};

	private LevelCalculator() {
	}

	/** Nothing to prepare: the tables are constants. */
	public static void init() {
	}

	public static LevelInfo getStarLevelInfo(long beanCountTotal) {
		return level(beanCountTotal, STAR_STEP, LevelConstants.LevelType.STAR_LEVEL.getLevelCount());
	}

	/** A user's level, from the coins spent in all. */
	public static LevelInfo calculate(long coinSpendTotal) {
		return level(coinSpendTotal, USER_STEP, LevelConstants.LevelType.USER_LEVEL.getLevelCount());
	}

	public static int getStarLevelIcon(int level) {
		return STAR_ICONS[Math.min(Math.max(level, 0) / LEVELS_PER_ICON, STAR_ICONS.length - 1)];
	}

	public static int getUserLevelIcon(int level) {
		return USER_ICONS[Math.min(Math.max(level, 0) / LEVELS_PER_ICON, USER_ICONS.length - 1)];
	}

	private static LevelInfo level(long value, long step, int levelCount) {
		int level = 0;
		while (level + 1 < levelCount && start(level + 1, step) <= value) {
			level++;
		}
		long next = level + 1 < levelCount ? start(level + 1, step) : start(level, step);
		return new LevelInfo(level, value, next);
	}

	private static long start(int level, long step) {
		return (long) level * level * level * step;
	}

	public static class LevelInfo {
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

		/** Where the next level starts (the last level's own start at the top). */
		public long getNextLevelValue() {
			return mNextLevelValue;
		}
	}
}
