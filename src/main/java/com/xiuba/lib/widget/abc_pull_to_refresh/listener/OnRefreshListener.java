package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when the list starts to load anew.
 */
public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
