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

	public ValuePickerView(Context context) {
		super(context);
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public void setValues(String[] values) {
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, values) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(mTextColor);
				return view;
			}
		});
	}
}
