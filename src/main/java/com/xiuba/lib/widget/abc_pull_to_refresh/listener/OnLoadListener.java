package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when a RefreshLoadLayout wants the next page; the screen loads and calls onLoadComplete.
 */
public interface OnLoadListener {
	void onLoadStarted(View view);
}
