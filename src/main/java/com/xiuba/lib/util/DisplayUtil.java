package com.xiuba.lib.util;

import android.content.res.Resources;

/**
 * Screen measures.
 */
public final class DisplayUtil {
	private DisplayUtil() {
	}

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** The space between the cells of a grid. */
	public static int getDefaultSpacing() {
		return dpToPx(4);
	}
}
