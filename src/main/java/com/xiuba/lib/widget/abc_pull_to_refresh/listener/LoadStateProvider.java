package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

/**
 * Says whether the list has no more pages to load.
 */
public interface LoadStateProvider {
	boolean isAllLoaded();
}
