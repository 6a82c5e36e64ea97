package com.xiuba.lib.ui;

/**
 * A screen that shows the mount shop's list, told when a new list is cached.
 */
public interface MountMallListener {
	void onMountMallChanged();
}
