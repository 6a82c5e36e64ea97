package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

/**
 * Says whether a list has loaded all its pages.
 */
public interface LoadStateProvider {
	boolean isAllLoaded();
}
