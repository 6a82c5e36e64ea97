package com.xiuba.lib.widget.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The list of values a picker offers.
 */
public class ValuePickerView extends ListView {
	private int mGravity;

	public ValuePickerView(Context context) {
		super(context);
	}

	/** Moves the values in from the sides by that many pixels. */
	public void setOffset(int offset) {
		setPadding(offset, getPaddingTop(), offset, getPaddingBottom());
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setItems(String[] items) {
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				if (mGravity != 0) {
					view.setGravity(mGravity);
				}
				return view;
			}
		});
	}
}
