package com.xiuba.lib.data;

/**
 * Told of the events it is registered for.
 */
public interface DataChangeListener {
	void onDataChanged(DataEvent event, Object data);
}
