package com.xiuba.lib.util;

/**
 * The kinds of level and how many levels each has.
 */
public final class LevelConstants {
	private LevelConstants() {
	}

	public enum LevelType {
		STAR_LEVEL(25), USER_LEVEL(40);

		private final int mLevelCount;

		LevelType(int levelCount) {
			mLevelCount = levelCount;
		}

		public int getLevelCount() {
			return mLevelCount;
		}
	}
}
