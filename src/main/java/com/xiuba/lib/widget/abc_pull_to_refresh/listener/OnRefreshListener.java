package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when a RefreshLoadLayout starts a refresh.
 */
public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
