/*
 * Adapts a PresetSongsResult, one row per song with its name and singer, using layout_song_item
 * like OrderedSongAdapter. The base's no-argument constructor leaves mListView null, so rows are
 * inflated from the Context passed in. getItem returns the song itself, and setResult swaps the
 * data without notifying the list.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.PresetSongsResult;

/**
 * Rows of a preset song list: the song and its singer.
 */
public class PresetSongAdapter extends BaseListAdapter {
	private final Context mContext;
	private PresetSongsResult mResult;

	public PresetSongAdapter(Context context, ListView listView) {
		mContext = context;
	}

	public PresetSongsResult getResult() {
		return mResult;
	}

	public void setResult(PresetSongsResult result) {
		mResult = result;
	}

	@Override
	public int getCount() {
		// A null result or a null data list gives 0 rows.
		return mResult == null || mResult.getDataList() == null ? 0 : mResult.getDataList().size();
	}

	@Override
	public Object getItem(int position) {
		return mResult.getDataList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : View.inflate(mContext, R.layout.layout_song_item, null);
		PresetSongsResult.Song song = mResult.getDataList().get(position);
		((TextView) row.findViewById(R.id.song_item_name)).setText(song.getName());
		((TextView) row.findViewById(R.id.song_item_detail)).setText(song.getSinger());
		return row;
	}
}
