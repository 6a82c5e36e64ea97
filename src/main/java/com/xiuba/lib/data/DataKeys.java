package com.xiuba.lib.data;

/**
 * A group of listeners: an event sent to a group reaches only the listeners registered with it.
 */
public final class DataKeys {
	private static final DataKeys DEFAULT = new DataKeys();
	private static final DataKeys SONG_ORDER = new DataKeys();

	private DataKeys() {
	}

	public static DataKeys getDefault() {
		return DEFAULT;
	}

	/** The group of the song request screen. */
	public static DataKeys getSongOrderObserverGroup() {
		return SONG_ORDER;
	}
}
