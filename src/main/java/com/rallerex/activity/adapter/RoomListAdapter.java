/*
 * Shows a list of rooms, each row with its cover, nickname, audience count and a live flag.
 * Tapping a row enters that room's live room through ActivityRefresher. setData replaces the list
 * and notifies the list at once, unlike the other adapters here that only swap their result.
 */
package com.rallerex.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.model.RoomListResult;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/** Rooms, one a row: cover, nickname, live or not, audience; a tap opens the live room. */
public class RoomListAdapter extends BaseAdapter {
	private final Context mContext;
	private List<RoomListResult.Data> mRooms = new ArrayList<RoomListResult.Data>();

	public RoomListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<RoomListResult.Data> rooms) {
		// The given list is held, not copied, so it is what getCount and getItem read from
		// afterwards.
		mRooms = rooms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRooms.size();
	}

	@Override
	public RoomListResult.Data getItem(int position) {
		return mRooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The room's own id is used as the row id, not its position.
		return mRooms.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = View.inflate(mContext, R.layout.layout_room_item, null);
		}
		final RoomListResult.Data room = getItem(position);
		ImageLoader.loadImage((ImageView) row.findViewById(R.id.room_cover), room.getCoverUrl(),
				DisplayUtil.dpToPx(120), DisplayUtil.dpToPx(90), R.drawable.img_room_def);
		((TextView) row.findViewById(R.id.room_nick)).setText(room.getNickName());
		((TextView) row.findViewById(R.id.room_visitor_count)).setText(
				mContext.getString(R.string.room_visitor_count, room.getVisitorCount()));
		TextView live = (TextView) row.findViewById(R.id.room_live_flag);
		// The flag's text and enabled state both follow getIsLive, so the layout can style the
		// flag by its enabled state.
		live.setText(room.getIsLive() ? R.string.room_live : R.string.room_not_live);
		live.setEnabled(room.getIsLive());
		// The listener is set on every bind because a recycled row must open its new room. Since
		// room is final, the listener keeps this row's room.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityRefresher.enterLiveRoom(mContext, room.getXyStarId(), room.getNickName(), room.getCoverUrl());
			}
		});
		return row;
	}
}
