package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.rallerex.activity.widget.GiftShapeAnimationView;
import com.rallerex.activity.widget.live.PuzzleSoundPlayer;
import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.xiuba.lib.message.RoomChannel;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.util.ZoneIntentData;

/**
 * The live room: the live-room issue writes it. Until then it only keeps the star among the
 * rooms opened lately.
 */
public class LiveActivity extends BaseActivity {
	// the room's events: its channel, the gift animation, the jigsaw
	private GiftShapeAnimationView mGiftShapeAnimationView;
	private PuzzleSoundPlayer mPuzzleSoundPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZoneIntentData star = new ZoneIntentData(getIntent());
		MyRecentlyStarListView.record(star.getStarId(), star.getStarName(), star.getPicUrl());

		// the room's events
		mGiftShapeAnimationView = new GiftShapeAnimationView(this);
		addContentView(mGiftShapeAnimationView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPuzzleSoundPlayer = new PuzzleSoundPlayer(this);
		RoomChannel.open(getIntent().getLongExtra("room_id", 0));
	}

	@Override
	protected void onDestroy() {
		// the room's events
		RoomChannel.close();
		mPuzzleSoundPlayer.release();
		super.onDestroy();
	}
}
