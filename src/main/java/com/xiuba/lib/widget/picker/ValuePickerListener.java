package com.xiuba.lib.widget.picker;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Told which value the user picked: the dialog (or popup) it came from, its position, the value
 * as text (value and display text are the same for a list of texts), as a number, and the data
 * the picker was given.
 */
public interface ValuePickerListener<T> {
	void onValueSelected(Dialog dialog, PopupWindow popupWindow, int position, String value, String displayValue,
			long longValue, T userData);
}
