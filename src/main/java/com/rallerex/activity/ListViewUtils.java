package com.rallerex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Helpers for list views.
 */
public final class ListViewUtils {
	private ListViewUtils() {
	}

	/** Drops the pictures of the rows shown, to free their memory. */
	public static void clearImages(ListView listView) {
		for (int i = 0; i < listView.getChildCount(); i++) {
			clear(listView.getChildAt(i));
		}
	}

	private static void clear(View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clear(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
