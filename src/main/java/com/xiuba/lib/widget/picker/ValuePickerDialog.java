/*
 * Builds the dialog from the value-picker layout and wraps its ListView in a ValuePicker that
 * keeps the shown strings in its own list. The caller fills the list through getPicker(), and a
 * tap reads the value at that position, closes the dialog and reports it to the listener.
 */
package com.xiuba.lib.widget.picker;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists values; a tap picks one, tells the listener and closes the dialog.
 */
public class ValuePickerDialog<T> extends BaseDialog {
	private final ValuePicker mPicker;

	public ValuePickerDialog(Context context, final ValuePickerListener<T> listener) {
		super(context, R.layout.dialog_value_picker);
		// The click listener reads the picked value from mValues by position, and it passes that
		// position on as the id too.
		mPicker = new ValuePicker((ListView) findViewById(R.id.id_value_picker_list));
		mPicker.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String value = mPicker.mValues.get(position);
				dismiss();
				listener.onValueSelected(ValuePickerDialog.this, null, position, value, value, position, null);
			}
		});
	}

	public ValuePicker getPicker() {
		return mPicker;
	}

	public void setPickerTitle(int resId) {
		((TextView) findViewById(R.id.id_value_picker_title)).setText(resId);
	}

	/** The list of values to pick from. */
	public static final class ValuePicker {
		private final ListView mListView;
		private final List<String> mValues = new ArrayList<String>();

		ValuePicker(ListView listView) {
			mListView = listView;
		}

		public void clearValues() {
			mValues.clear();
			update();
		}

		public void setValues(String[] values) {
			mValues.clear();
			for (String value : values) {
				mValues.add(value);
			}
			update();
		}

		/**
		 * Rebinds a fresh adapter over mValues after each change, so clearing or replacing values
		 * redraws the list at once.
		 */
		private void update() {
			mListView.setAdapter(new ArrayAdapter<String>(mListView.getContext(), android.R.layout.simple_list_item_1, mValues));
		}
	}
}
