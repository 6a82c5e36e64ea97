/*
 * A ListView of plain text rows; setValues installs an adapter that gives each row the stored
 * colour and, when set, gravity as it is bound.
 */
package com.xiuba.lib.widget.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list of values to pick from, one line each.
 */
public class ValuePickerView extends ListView {
	private int mTextColor = 0xFF333333;
	private int mGravity;

	public ValuePickerView(Context context) {
		super(context);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	/** Moves the values in from the sides by that many pixels. */
	public void setOffset(int offset) {
		setPadding(offset, getPaddingTop(), offset, getPaddingBottom());
	}

	public void setGravity(int gravity) {
		mGravity = gravity;
	}

	public void setValues(String[] values) {
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, values) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Colour is set at each bind since rows are reused, so a colour changed after
				// setValues shows on rows bound later.
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(mTextColor);
				// Gravity 0, the default, keeps the row layout's own gravity.
				if (mGravity != 0) {
					view.setGravity(mGravity);
				}
				return view;
			}
		});
	}
}
