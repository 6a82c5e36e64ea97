/*
 * Clips the image's drawing to a rounded rectangle the size of the view, with corner radii from
 * setRadius.
 */
package com.xiuba.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view with rounded corners.
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();
	private int mRadiusX;
	private int mRadiusY;

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * No invalidate here, so new radii show at the next draw.
	 */
	public void setRadius(int radiusX, int radiusY) {
		mRadiusX = radiusX;
		mRadiusY = radiusY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Reset first, so the path holds only this draw's rectangle.
		mPath.reset();
		mPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), mRadiusX, mRadiusY, Path.Direction.CW);
		// The clip comes before super.onDraw, so the image itself is drawn inside the corners.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
