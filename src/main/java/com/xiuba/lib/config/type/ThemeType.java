package com.xiuba.lib.config.type;

import com.xiuba.lib.R;

/**
 * The app's themes, in the order the settings switch steps through them.
 */
public enum ThemeType {
	NORMAL(R.style.AppTheme);

	private final int mResId;

	ThemeType(int resId) {
		mResId = resId;
	}

	/** This theme's index when the style is its own, else -1. */
	public int match(int resId) {
		return resId == mResId ? ordinal() : -1;
	}
}
