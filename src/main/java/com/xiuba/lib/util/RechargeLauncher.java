package com.xiuba.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens screens that are known only by their class names.
 */
public final class RechargeLauncher {
	private RechargeLauncher() {
	}

	/** The class of that name, else of the fallback name, else null. */
	public static Class<?> loadClass(String className, String fallbackName) {
		for (String name : new String[]{className, fallbackName}) {
			if (name != null) {
				try {
					return Class.forName(name);
				} catch (ClassNotFoundException e) {
					// try the next name
				}
			}
		}
		return null;
	}

	/** Opens the recharge screen. */
	public static void launch(Context context) {
		Intent intent = new Intent(context, loadClass("com.rallerex.activity.pay.PayActivity", null));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the screen of that class with the intent's extras. */
	public static void launch(Activity activity, Intent intent, Class<?> screen) {
		activity.startActivity(new Intent(intent).setClass(activity, screen));
	}
}
