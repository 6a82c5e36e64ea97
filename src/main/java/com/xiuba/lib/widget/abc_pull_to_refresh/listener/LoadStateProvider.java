package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

/**
 * Says whether a list has all its items, so that no more are loaded.
 */
public interface LoadStateProvider {
	boolean isAllLoaded();
}
