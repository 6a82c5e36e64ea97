/*
 * Adapts an OrderedSongsResult, drawing each song's name and, through song_ordered_by, the
 * nickname of whoever ordered it. It uses the same row layout as PresetSongAdapter. Because it
 * calls BaseListAdapter's no-argument constructor, mListView stays null and rows are inflated from
 * the Context passed in. getItem is inherited from the base and returns null.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.OrderedSongsResult;

/**
 * Rows of the songs ordered in the live show: the song and who ordered it.
 */
public class OrderedSongAdapter extends BaseListAdapter {
	private final Context mContext;
	private OrderedSongsResult mResult;

	public OrderedSongAdapter(Context context, ListView listView) {
		mContext = context;
	}

	public void setResult(OrderedSongsResult result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		// A null result or a null data list gives 0 rows.
		return mResult == null || mResult.getDataList() == null ? 0 : mResult.getDataList().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.layout_song_item, null);
		OrderedSongsResult.Data song = mResult.getDataList().get(position);
		((TextView) row.findViewById(R.id.song_item_name)).setText(song.getSongName());
		((TextView) row.findViewById(R.id.song_item_detail)).setText(mContext.getString(R.string.song_ordered_by, song.getNickName()));
		return row;
	}
}
