package com.xiuba.lib.ui;

/**
 * Hears that the coin missions changed.
 */
public interface MissionListener {
	void onMissionListChanged();
}
