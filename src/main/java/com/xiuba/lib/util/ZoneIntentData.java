package com.xiuba.lib.util;

import android.content.Intent;

/**
 * The star a zone or live room is opened for, as its intent's extras carry it.
 */
public class ZoneIntentData {
	public static final String STAR_ID = "room_id";
	public static final String STAR_NAME = "star_nick_name";
	public static final String PIC_URL = "pic_url";
	public static final String IN_LIVE_ROOM = "is_in_live_room";

	private final Intent mIntent;

	public ZoneIntentData(Intent intent) {
		mIntent = intent;
	}

	public long getStarId() {
		return mIntent.getLongExtra(STAR_ID, 0L);
	}

	public String getStarName() {
		return mIntent.getStringExtra(STAR_NAME);
	}

	public String getPicUrl() {
		return mIntent.getStringExtra(PIC_URL);
	}

	/** True when the zone was opened from the star's own live room. */
	public boolean isInLiveRoom() {
		return mIntent.getBooleanExtra(IN_LIVE_ROOM, false);
	}
}
