package com.xiuba.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.List;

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

	/** Opens the recharge screen (the pay screen, known by name). */
	public static void launch(Activity activity) {
		Class<?> pay = loadClass("com.rallerex.activity.pay.PayActivity", null);
		if (pay != null) {
			activity.startActivity(new Intent(activity, pay));
		}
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
