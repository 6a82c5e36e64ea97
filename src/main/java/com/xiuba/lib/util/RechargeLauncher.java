package com.xiuba.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.xiuba.lib.widget.dialog.ConfirmDialog;

import java.util.List;

/**
 * Opens screens that are known only by their class names.
 */
public final class RechargeLauncher {
	private static final String PAY_ACTIVITY = "com.rallerex.activity.pay.PayActivity";
	private static final String LOGIN_ACTIVITY = "com.rallerex.activity.activity.LoginActivity";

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

	/** Opens the recharge (pay) screen. */
	public static void launch(Context context) {
		start(context, PAY_ACTIVITY);
	}

	/** Opens the login screen. */
	public static void launchLogin(Context context) {
		start(context, LOGIN_ACTIVITY);
	}

	/** Tells a guest to log in for something; its confirm button opens the login screen. */
	public static void showLoginTip(final Context context, int title, int confirmText, int message) {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setTitleRes(title);
		dialog.setMessageRes(message);
		dialog.setPositiveButtonText(confirmText);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchLogin(context);
			}
		});
		dialog.show();
	}

	private static void start(Context context, String className) {
		Class<?> target = loadClass(className, null);
		if (target != null) {
			Intent intent = new Intent(context, target);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}

	/** Opens the screen of that class with the intent's extras. */
	public static void launch(Activity activity, Intent intent, Class<?> screen) {
		activity.startActivity(new Intent(intent).setClass(activity, screen));
	}

	/** The items of a value picker, from their texts. */
	public static String[] toValueItems(List<String> texts) {
		return texts.toArray(new String[texts.size()]);
	}

	/** Whether the list's position is one of its header or footer views. */
	public static boolean isHeaderOrFooter(ListView listView, int position) {
		return position < listView.getHeaderViewsCount() || position >= listView.getCount() - listView.getFooterViewsCount();
	}
}
