package com.xiuba.sdk.util.config;

/**
 * Features this build turns on or off.
 */
public final class FeatureFlags {
	private FeatureFlags() {
	}

	/** The app has one theme, so the settings row that switches themes stays hidden. */
	public static boolean isThemeSwitchEnabled() {
		return false;
	}
}
