/*
 * Draws its drawable over the left part of the view, the progress share of its width and its full
 * height, each time it is invalidated.
 */
package com.xiuba.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled from the left with a drawable, as far as its progress (0 to 1).
 */
public class CustomProgressBar extends View {
	private Drawable mBarDrawable;
	private float mProgress;

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBarDrawable(Drawable drawable) {
		mBarDrawable = drawable;
		invalidate();
	}

	public void setBarProgress(float progress) {
		// Clamped so the bar never passes either edge: 1.4 becomes 1, and -0.2 becomes 0.
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBarDrawable != null) {
			// On a 300px wide view, progress 0.25 gives bounds from 0 to 75.
			mBarDrawable.setBounds(0, 0, Math.round(getWidth() * mProgress), getHeight());
			mBarDrawable.draw(canvas);
		}
	}
}
