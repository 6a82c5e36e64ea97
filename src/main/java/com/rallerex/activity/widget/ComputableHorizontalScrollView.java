package com.rallerex.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that the tab strip builds on.
 */
public class ComputableHorizontalScrollView extends HorizontalScrollView {
	public ComputableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
