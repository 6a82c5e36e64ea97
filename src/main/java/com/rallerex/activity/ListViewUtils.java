package com.rallerex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/** Helpers for the app's lists. */
public final class ListViewUtils {
	private ListViewUtils() {
	}

	/** Lets go of the pictures that the list's rows show, to free their memory. */
	public static void clearImages(ListView listView) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			clearImages(listView.getChildAt(i));
		}
	}

	private static void clearImages(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				clearImages(group.getChildAt(i));
			}
		}
	}
}
