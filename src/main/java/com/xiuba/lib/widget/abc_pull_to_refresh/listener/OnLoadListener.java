package com.xiuba.lib.widget.abc_pull_to_refresh.listener;

import android.view.View;

/**
 * Told when the list, scrolled to its end, starts to load its next page.
 */
public interface OnLoadListener {
	void onLoadStarted(View view);
}
