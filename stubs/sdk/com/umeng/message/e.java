package com.umeng.message;

import android.content.Context;

import com.umeng.message.b.a_2;

/**
 * Stand-in for the Umeng push agent (obfuscated names kept): no push server here. Once enabled,
 * a notification click that the host delivers goes to the registered click handler.
 */
public class e {
	private static e sInstance;

	private boolean mEnabled;
	private n mClickHandler;

	public static synchronized e a(Context context) {
		if (sInstance == null) {
			sInstance = new e();
		}
		return sInstance;
	}

	/** Enables push. */
	public void g() {
		mEnabled = true;
	}

	/** Reports the app's start; the stand-in has nobody to report to. */
	public void a() {
	}

	/** Sets the notification click handler. */
	public void a(n clickHandler) {
		mClickHandler = clickHandler;
	}

	/** What the push service does when the user taps a notification. */
	public void deliverClick(Context context, a_2 message) {
		if (mEnabled && mClickHandler != null) {
			mClickHandler.a(context, message);
		}
	}
}
