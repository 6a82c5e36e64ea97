package com.xiuba.lib.ui;

import com.xiuba.lib.constants.type.PageType;

/**
 * The main screen, asked by its menu to show one of its pages.
 */
public interface PageOpenListener {
	void onOpenPageRequested(PageType type);
}
