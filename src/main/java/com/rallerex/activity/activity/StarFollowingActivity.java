/*
 * Lets the user follow up to six newly listed stars at once. The new-room list is cached under
 * "NewRoomList" and is fetched with 50 entries only when absent. Its first six rooms are shown two
 * per row, each with a checkbox that starts checked. mSelectState, indexed by room position, is
 * written by the checkboxes and read by the follow button. The button follows every checked star
 * and finishes, or shows a hint when none is checked.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.request.RequestManager;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.CountFormatter;
import com.xiuba.lib.util.DisplayUtil;
import com.xiuba.lib.util.ImageLoader;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.model.RoomListResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.rallerex.activity.adapter.BaseListAdapter;
import com.xiuba.sdk.request.BaseResult;

public class StarFollowingActivity extends BaseSlideClosableActivity implements
		android.view.View.OnClickListener {

	/**
	 * Caps the rooms shown and followed, and sizes mSelectState.
	 */
	private static final int MAX_COUNT = 6;

	private boolean[] mSelectState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_star_following);

		findViewById(R.id.id_star_following).setOnClickListener(this);
		((ListView) findViewById(R.id.id_listview)).setAdapter(new RoomPairAdapter());
		// Every room starts selected, so tapping follow without changes follows all those shown.
		mSelectState = new boolean[MAX_COUNT];
		for (int i = 0; i < MAX_COUNT; ++i) {
			mSelectState[i] = true;
		}
	}

	@Override
	protected void onPrepared() {
		super.onPrepared();
		// When a list is already cached, the adapter shows it and no request is made.
		if (CacheUtils.getInstance().get("NewRoomList") == null) {
			RequestManager.requestNewRoomList(50).execute(new ResultCallback() {

				@Override
				public void onSuccess(BaseResult result) {
					RoomListResult roomListResult = (RoomListResult) result;
					CountFormatter.format(roomListResult);
					CacheUtils.getInstance().put("NewRoomList", roomListResult);
					refreshRoomList();
				}

				@Override
				public void onFailure(BaseResult result) {
					// The adapter is notified on failure too. With nothing cached, getCount then
					// returns 0.
					refreshRoomList();
				}
				
				private void refreshRoomList() {
					// The reply can arrive after the activity is gone, so the adapter is only
					// touched while it is alive.
					if (ActivityStack.getInstance().isAlive(StarFollowingActivity.this)) {
						((RoomPairAdapter) ((ListView) findViewById(R.id.id_listview)).getAdapter())
								.notifyDataSetChanged();
					}
				}

			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_star_following:
			if (isConnected()) {
				Object object = CacheUtils.getInstance().get("NewRoomList");
				if (object != null) {
					RoomListResult roomListResult = (RoomListResult) object;
					// Only rooms both shown and present in the list are considered, so the loop
					// never runs past mSelectState.
					int count = Math.min(roomListResult.getDataList().size(),
							MAX_COUNT);
					boolean followOne = false;
					for (int i = 0; i < count; ++i) {
						if (mSelectState[i]) {
							followOne = true;
							RoomListResult.Data data = roomListResult
									.getDataList().get(i);
							ActivityRefresher.followStar(data.getXyStarId(),
									data.getNickName(), "", data.getCoverUrl(),
									data.getIsLive(), this);
						}
					}

					// The screen closes only after at least one follow request. With none checked,
					// it stays open with a hint.
					if (!followOne) {
						ToastUtils.show(R.string.star_following_hint, Toast.LENGTH_SHORT);
					} else {
						finish();
					}
				}
			}
			break;
		}
	}

	private final class RoomPairAdapter extends BaseListAdapter {

		// Two rooms per row
		@Override
		public int getCount() {
			Object object = CacheUtils.getInstance().get("NewRoomList");
			int count = 0;
			if (object != null) {
				int min = Math.min(((RoomListResult) object).getDataList().size(), MAX_COUNT);
				// Rounds up: 5 rooms give 5/2 = 2 plus 1 for the remainder, so 3 rows. A list of
				// 50 is first capped to 6, which also gives 3 rows.
				count = min / 2;
				if (min % 2 != 0) ++count;
			}
			return count;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View over = convertView;
			if (over == null) {
				over = getLayoutInflater().inflate(
						R.layout.layout_star_following_item, null);
				// Tag order is left image, left name, right image, right name. getView casts the
				// slots by these indexes.
				over.setTag(new View[] {
						over.findViewById(R.id.id_image_left),
						over.findViewById(R.id.id_star_name_left),
						over.findViewById(R.id.id_image_right),
						over.findViewById(R.id.id_star_name_right) });
			}
			final View[] tagArray = (View[]) over.getTag();
			// Row p shows rooms 2p and 2p+1. With at most three rows, no index passes 5.
			final int index = position * 2;
			bindRoom((ImageView) tagArray[0], (CheckBox) tagArray[1], index);
			bindRoom((ImageView) tagArray[2], (CheckBox) tagArray[3], index + 1);
			return over;
		}
		
		private void bindRoom(ImageView imageView, CheckBox checkBox, final int position) {
			RoomListResult roomListResult = (RoomListResult) CacheUtils.getInstance().get("NewRoomList");
			// A slot past the end of the list, such as the right half of the last row when the
			// count is odd, is hidden instead of bound.
			if (roomListResult.getDataList().size() > position) {
				int width = DisplayUtil.getScreenWidth() / 2;
				// Half the screen wide at a 4:3 ratio. A 1080 px screen gives 540 by 405.
				int height = (width * 3) / 4;
				RoomListResult.Data data = roomListResult.getDataList().get(position);
				ImageLoader.loadImage(imageView, data.getCoverUrl(), width, height, R.drawable.img_room_def);
				checkBox.setText(data.getNickName());
				checkBox.setChecked(mSelectState[position]);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The checkbox writes straight into the shared selection that onClick
						// reads.
						mSelectState[position] = isChecked;
					}
					
				});
			} else {
				imageView.setVisibility(View.INVISIBLE);
				checkBox.setVisibility(View.INVISIBLE);
			}
		}

	}

}
