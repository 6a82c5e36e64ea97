package com.xiuba.lib;

import android.app.Application;
import android.content.Context;

/**
 * The application: gives the library's static helpers the app context.
 */
public class LibApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = this;
		registerActivityLifecycleCallbacks(ActivityStack.getInstance());
	}

	public static Context getContext() {
		return sContext;
	}
}
