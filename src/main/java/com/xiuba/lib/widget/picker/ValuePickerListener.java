package com.xiuba.lib.widget.picker;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Told which value the user picked: its position and text, and the dialog or popup it came from.
 */
public interface ValuePickerListener<T> {
	void onValueSelected(Dialog dialog, PopupWindow popup, int position, String value, String extraValue, long id, T data);
}
