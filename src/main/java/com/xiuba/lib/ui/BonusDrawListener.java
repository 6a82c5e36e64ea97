package com.xiuba.lib.ui;

/**
 * Hears that a mission's or sign-in's coins were paid.
 */
public interface BonusDrawListener {
	void onDrawBonusSuccess();
}
