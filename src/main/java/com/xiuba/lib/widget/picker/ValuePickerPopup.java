/*
 * Two set-ups share one ValuePickerView as content. Given a listener, the caller fills the view
 * itself and each tap reports the row's text and index. Built without one, the popup is focusable,
 * shows an ItemAdapter of icons and titles, and a tap goes to the adapter's listener with the
 * value at the same position. The show methods set the width before dropping it under the anchor.
 */
package com.xiuba.lib.widget.picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xiuba.lib.util.DisplayUtil;

/**
 * A drop-down of values under an anchor; a pick is handed to the listener with its index and text.
 * Made without a listener, it lists the adapter's items (icon, title, value), whose listener gets
 * the picked item's value.
 */
public class ValuePickerPopup<T> extends PopupWindow implements AdapterView.OnItemClickListener {
	private final ValuePickerView mPickerView;
	private final ValuePickerListener<T> mListener;
	private final ItemAdapter<T> mAdapter = new ItemAdapter<T>();

	public ValuePickerPopup(Context context, ValuePickerListener<T> listener) {
		// Clicks in the content come to onItemClick; this constructor sets no adapter, so the list
		// stays empty until the caller fills the picker view.
		super(new ValuePickerView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPickerView = (ValuePickerView) getContentView();
		mPickerView.setBackgroundColor(0xFF3B2A4A);
		mPickerView.setOnItemClickListener(this);
		mListener = listener;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public ValuePickerPopup(Context context) {
		this(context, null);
		setFocusable(true);
		mPickerView.setAdapter(mAdapter);
	}

	public ItemAdapter<T> getAdapter() {
		return mAdapter;
	}

	/** Shows it under (or over) the anchor, that many pixels wide. */
	public void showAt(View anchor, int width) {
		setWidth(width);
		showAsDropDown(anchor);
	}

	public ValuePickerView getPickerView() {
		return mPickerView;
	}

	public void show(View anchor) {
		// Twice the anchor's width, at least 2 pixels: a 120-pixel anchor gives 240, one not yet
		// laid out (width 0) gives 2.
		setWidth(Math.max(anchor.getWidth(), 1) * 2);
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String text = String.valueOf(parent.getItemAtPosition(position));
		// The popup's own listener wins; only without it does the adapter's listener hear, with
		// the adapter's value at the same position as its data.
		if (mListener != null) {
			mListener.onValueSelected(null, this, position, text, text, id, null);
		} else if (mAdapter.mListener != null) {
			mAdapter.mListener.onValueSelected(null, this, position, text, text, id, mAdapter.mValues[position]);
		}
	}

	/** The items: an icon and a title each, with the value handed on when picked. */
	public static class ItemAdapter<T> extends BaseAdapter {
		/**
		 * Icons and values are read at a title's position, so each array, when set, must be at
		 * least as long as the titles.
		 */
		private int[] mIcons;
		private String[] mTitles = new String[0];
		private T[] mValues;
		private ColorStateList mTextColor;
		private ValuePickerListener mListener;

		public void setIcons(int[] icons) {
			mIcons = icons;
		}

		/**
		 * Only setTitles refreshes the list; icons, values and colour set after it show only at
		 * the next redraw.
		 */
		public void setTitles(String[] titles) {
			mTitles = titles;
			notifyDataSetChanged();
		}

		public void setValues(T[] values) {
			mValues = values;
		}

		public void setTextColor(ColorStateList color) {
			mTextColor = color;
		}

		public void setListener(ValuePickerListener listener) {
			mListener = listener;
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
			int padding = DisplayUtil.dpToPx(10);
			view.setPadding(padding, padding, padding, padding);
			view.setCompoundDrawablePadding(padding);
			view.setText(mTitles[position]);
			if (mTextColor != null) {
				view.setTextColor(mTextColor);
			}
			// A zero resource id leaves the row without an icon.
			view.setCompoundDrawablesWithIntrinsicBounds(mIcons == null ? 0 : mIcons[position], 0, 0, 0);
			return view;
		}
	}
}
