/*
 * Keeps at most one toast and one progress dialog in static fields; each show first cancels or
 * dismisses the one before, so a new message replaces the old instead of queueing behind it.
 */
package com.xiuba.lib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.xiuba.lib.LibApplication;

/**
 * Short messages (one toast at a time) and the progress dialog shown while the app waits.
 */
public final class ToastUtils {
	private static Toast sToast;
	private static ProgressDialog sProgress;

	private ToastUtils() {
	}

	public static void show(int resId, int duration) {
		show(LibApplication.getContext().getString(resId), duration);
	}

	public static void show(String text, int duration) {
		cancel();
		sToast = Toast.makeText(LibApplication.getContext(), text, duration);
		sToast.show();
	}

	/**
	 * The context is not used; the toast is made on the context from LibApplication, with the
	 * short duration.
	 */
	public static void show(Context context, String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void cancel() {
		if (sToast != null) {
			sToast.cancel();
			sToast = null;
		}
	}

	public static void showProgress(Context context, String message) {
		dismissProgress();
		sProgress = new ProgressDialog(context);
		sProgress.setMessage(message);
		sProgress.setCancelable(true);
		sProgress.show();
	}

	public static void dismissProgress() {
		if (sProgress != null) {
			if (sProgress.isShowing()) {
				// Dismissing a dialog whose activity has gone throws IllegalArgumentException; it
				// is caught so the field below is still cleared.
				try {
					sProgress.dismiss();
				} catch (IllegalArgumentException e) {
					// its window has gone with its activity
				}
			}
			sProgress = null;
		}
	}
}
