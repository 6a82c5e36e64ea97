package com.xiuba.lib.util;

import com.xiuba.lib.R;

/**
 * A user's level from the coins spent.
 */
public final class LevelCalculator {
	private static final long[] USER_LEVEL_COINS = {0, 1000, 5000, 20000, 50000, 100000, 200000, 500000, 1000000};

	private LevelCalculator() {
	}

	public static LevelInfo calculate(long coinSpendTotal) {
		int level = 0;
		while (level + 1 < USER_LEVEL_COINS.length && coinSpendTotal >= USER_LEVEL_COINS[level + 1]) {
			level++;
		}
		return new LevelInfo(level);
	}

	public static int getLevelIcon(int level) {
		return R.drawable.user_level_icon;
	}

	public static final class LevelInfo {
		private final long mLevel;

		LevelInfo(long level) {
			mLevel = level;
		}

		public long getLevel() {
			return mLevel;
		}
	}
}
