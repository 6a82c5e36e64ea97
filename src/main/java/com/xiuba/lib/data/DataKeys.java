package com.xiuba.lib.data;

/**
 * A group of listeners: an event sent to a group reaches only the listeners registered with it.
 */
public final class DataKeys {
	private static final DataKeys DEFAULT = new DataKeys();

	private DataKeys() {
	}

	public static DataKeys getDefault() {
		return DEFAULT;
	}
}
