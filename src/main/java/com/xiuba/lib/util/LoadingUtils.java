package com.xiuba.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.R;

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

	/** Shows the indicator over the screen on top; back closes it. */
	public static void showLoading() {
		dismiss();
		Activity top = ActivityStack.getInstance().getCurrentActivity();
		if (top != null) {
			sLoading = ProgressDialog.show(top, null, top.getString(R.string.loading_progress), true, true);
		}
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
