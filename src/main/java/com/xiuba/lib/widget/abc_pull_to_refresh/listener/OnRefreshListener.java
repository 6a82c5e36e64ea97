package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/** Hears that a refresh has started (pulled down, or started by code). */
public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
