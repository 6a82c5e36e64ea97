package com.xiuba.lib.widget;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;

/**
 * The action bar's search box, submitting from the keyboard.
 */
public class StyledSearchView extends SearchView {
	public StyledSearchView(Context context) {
		this(context, null);
	}

	public StyledSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSubmitButtonEnabled(false);
		setIconifiedByDefault(true);
	}
}
