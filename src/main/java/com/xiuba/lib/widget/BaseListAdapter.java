package com.xiuba.lib.widget;

import android.widget.BaseAdapter;

/**
 * A list adapter whose rows need no item objects or ids of their own.
 */
public abstract class BaseListAdapter extends BaseAdapter {
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
