/*
 * Shows the provinces from a string array in one list; a tap on a province stores its name and
 * refills the same list with that province's cities, and a tap on a city closes the dialog and
 * hands both names to the listener.
 */
package com.xiuba.lib.widget.city;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiuba.lib.R;
import com.xiuba.lib.widget.dialog.BaseDialog;

/**
 * Picks a location in two steps, the province, then one of its cities.
 */
public class CityPickerDialog extends BaseDialog {

	/** Told the picked province and city. */
	public interface LocationSelectListener {
		void onLocationSelected(String province, String city);
	}

	/** Each item is "province:city,city,...". */
	private final String[] mProvinces;
	/**
	 * Null while provinces are listed; once set, the next tap in the list is taken as a city.
	 */
	private String mProvince;

	public CityPickerDialog(Context context, final LocationSelectListener listener) {
		super(context, R.layout.dialog_value_picker);
		mProvinces = context.getResources().getStringArray(R.array.city_picker_provinces);
		final ListView list = (ListView) findViewById(R.id.id_value_picker_list);
		show(R.string.select_province, names());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mProvince == null) {
					mProvince = names()[position];
					// The position also indexes mProvinces because names() keeps the array's
					// order; each item must hold a colon, or index 1 throws.
					show(R.string.select_city, mProvinces[position].split(":")[1].split(","));
				} else {
					dismiss();
					listener.onLocationSelected(mProvince, (String) parent.getItemAtPosition(position));
				}
			}
		});
	}

	private String[] names() {
		String[] names = new String[mProvinces.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = mProvinces[i].split(":")[0];
		}
		return names;
	}

	/**
	 * A new adapter replaces the old one each time, so the one click listener set in the
	 * constructor serves both steps.
	 */
	private void show(int titleResId, String[] items) {
		((TextView) findViewById(R.id.id_value_picker_title)).setText(titleResId);
		ListView list = (ListView) findViewById(R.id.id_value_picker_list);
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
	}
}
