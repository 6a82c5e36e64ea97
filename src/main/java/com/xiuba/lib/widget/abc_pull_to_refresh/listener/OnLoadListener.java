package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/** Hears that loading the next page has started (the list was scrolled to its end). */
public interface OnLoadListener {
	void onLoadStarted(View view);
}
