package com.xiuba.lib.util;

import android.app.Dialog;

/**
 * The loading indicator shown over the screen on top while the app waits.
 */
public final class LoadingUtils {
	private static Dialog sLoading;

	private LoadingUtils() {
	}

	/** Forgets an indicator left from an earlier run. */
	public static void init() {
		dismiss();
	}

	public static void dismiss() {
		if (sLoading != null) {
			if (sLoading.isShowing()) {
				sLoading.dismiss();
			}
			sLoading = null;
		}
	}
}
