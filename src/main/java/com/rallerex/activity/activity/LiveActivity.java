package com.rallerex.activity.activity;

import android.os.Bundle;

import com.rallerex.activity.widget.main.MyRecentlyStarListView;
import com.xiuba.lib.ui.BaseActivity;
import com.xiuba.lib.util.ZoneIntentData;

/**
 * The live room: the live-room issue writes it. Until then it only keeps the star among the
 * rooms opened lately.
 */
public class LiveActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZoneIntentData star = new ZoneIntentData(getIntent());
		MyRecentlyStarListView.record(star.getStarId(), star.getStarName(), star.getPicUrl());
	}
}
