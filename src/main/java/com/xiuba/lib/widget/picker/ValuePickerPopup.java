package com.xiuba.lib.widget.picker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * A drop-down of values under an anchor; a pick is handed to the listener with its index and text.
 */
public class ValuePickerPopup<T> extends PopupWindow implements AdapterView.OnItemClickListener {
	private final ValuePickerView mPickerView;
	private final ValuePickerListener<T> mListener;

	public ValuePickerPopup(Context context, ValuePickerListener<T> listener) {
		super(new ValuePickerView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPickerView = (ValuePickerView) getContentView();
		mPickerView.setBackgroundColor(0xFF3B2A4A);
		mPickerView.setOnItemClickListener(this);
		mListener = listener;
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public ValuePickerView getPickerView() {
		return mPickerView;
	}

	public void show(View anchor) {
		setWidth(Math.max(anchor.getWidth(), 1) * 2);
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String text = String.valueOf(parent.getItemAtPosition(position));
		mListener.onValueSelected(null, this, position, text, text, id, null);
	}
}
