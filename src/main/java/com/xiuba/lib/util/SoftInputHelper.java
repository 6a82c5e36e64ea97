package com.xiuba.lib.util;

import android.view.View;

/**
 * Whether the soft keyboard shows, as the detecting layouts last saw it.
 */
public final class SoftInputHelper {
	private static boolean sShowing;

	private SoftInputHelper() {
	}

	public static void setShowing(boolean showing) {
		sShowing = showing;
	}

	public static boolean isShowing() {
		return sShowing;
	}

	/** Hides the keyboard of the focused view (which may be null). */
	public static void hide(View focus) {
		KeyboardUtils.hideSoftInput(focus);
		sShowing = false;
	}
}
