package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

/** Tells whether every page is loaded, so that no further page is asked for. */
public interface LoadStateProvider {
	boolean isAllLoaded();
}
