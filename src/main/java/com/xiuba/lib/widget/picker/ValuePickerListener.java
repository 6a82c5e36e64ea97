package com.xiuba.lib.widget.picker;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Told which value was picked, from a dialog or a popup (the other one is null).
 */
public interface ValuePickerListener<T> {
	void onValueSelected(Dialog dialog, PopupWindow popup, int index, String text, String title, long id, T value);
}
