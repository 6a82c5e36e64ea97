package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when a RefreshLoadLayout starts to load more.
 */
public interface OnLoadListener {
	void onLoadStarted(View view);
}
