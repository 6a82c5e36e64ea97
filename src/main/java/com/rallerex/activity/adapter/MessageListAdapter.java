/*
 * Base class for message lists. getView inflates the row layout given to the constructor when
 * there is no row to reuse, shows or hides the unread marker from isRead, and then calls the
 * subclass's bindView for the rest. formatTime is static, so NoticeInfoActivity shows times the
 * same way the rows do. setData swaps the data without notifying the list.
 */
package com.rallerex.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.xiuba.lib.model.MessageData;
import com.xiuba.lib.model.ListResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of a loaded list of messages, each from the row layout, unread ones marked.
 */
public abstract class MessageListAdapter<D extends MessageData> extends BaseAdapter {
	private final ListView mListView;
	private final int mLayoutId;
	private final int mUnreadId;
	private ListResult<D> mResult;

	protected MessageListAdapter(ListView list, int layoutId, int unreadId) {
		mListView = list;
		mLayoutId = layoutId;
		mUnreadId = unreadId;
	}

	public void setData(ListResult<D> result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		return mResult == null ? 0 : mResult.getDataList().size();
	}

	@Override
	public D getItem(int position) {
		return mResult.getDataList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching gives the row the list's layout
			// params and leaves adding it to the ListView itself.
			convertView = LayoutInflater.from(mListView.getContext()).inflate(mLayoutId, parent, false);
		}
		D data = getItem(position);
		// The marker is set both ways on every bind because a recycled row may carry another
		// message's marker. INVISIBLE keeps the marker's space.
		convertView.findViewById(mUnreadId).setVisibility(data.isRead() ? View.INVISIBLE : View.VISIBLE);
		bindView(convertView, data);
		return convertView;
	}

	protected abstract void bindView(View view, D data);

	/** The time as the message screens show it. */
	public static String formatTime(long time) {
		// A new formatter is made on each call, so none is shared between threads. The time is in
		// milliseconds; 0 gives the epoch in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
