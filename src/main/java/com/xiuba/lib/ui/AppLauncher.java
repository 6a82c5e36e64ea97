package com.xiuba.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Starts the app from the splash screen: the main service at once, the main screen after a
 * short pause, then closes the splash screen.
 */
public class AppLauncher {
	private static final long SPLASH_MILLIS = 1000;

	private final Activity mActivity;
	private final Class<?> mMainActivityClass;
	private final Class<?> mServiceClass;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mOpenMain = new Runnable() {
		@Override
		public void run() {
			mActivity.startActivity(new Intent(mActivity, mMainActivityClass));
			mActivity.finish();
		}
	};

	public AppLauncher(Activity activity, Class<?> mainActivityClass, Class<?> serviceClass) {
		mActivity = activity;
		mMainActivityClass = mainActivityClass;
		mServiceClass = serviceClass;
	}

	public void start() {
		mActivity.startService(new Intent(mActivity, mServiceClass));
		mHandler.postDelayed(mOpenMain, SPLASH_MILLIS);
	}

	/** Cancels the main screen if the splash screen goes first. */
	public void stop() {
		mHandler.removeCallbacks(mOpenMain);
	}
}
