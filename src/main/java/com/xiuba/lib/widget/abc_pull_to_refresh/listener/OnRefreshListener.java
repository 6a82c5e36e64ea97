package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when a refresh starts; it ends the refresh with onRefreshComplete.
 */
public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
