/*
 * Wraps a ValuePickerView in a dialog with no title; the caller fills the view through
 * getValuePicker() and must call init() to make it the content, and a tap reports the row's text,
 * position and id, then closes the dialog.
 */
package com.xiuba.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.xiuba.lib.widget.picker.ValuePickerListener;
import com.xiuba.lib.widget.picker.ValuePickerView;

/**
 * A dialog listing values; picking one tells the listener and closes the dialog.
 */
public class ValuePickerDialog<T> extends Dialog {
	private final ValuePickerView mPicker;

	public ValuePickerDialog(Context context, final ValuePickerListener<T> listener) {
		super(context);
		// A window feature must be requested before any content is added, which here happens only
		// in init().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPicker = new ValuePickerView(context);
		mPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = (String) parent.getItemAtPosition(position);
				dismiss();
				listener.onValueSelected(ValuePickerDialog.this, null, position, value, value, id, null);
			}
		});
	}

	/** Puts the list of values in the dialog. */
	public void init() {
		setContentView(mPicker);
	}

	public ValuePickerView getValuePicker() {
		return mPicker;
	}
}
