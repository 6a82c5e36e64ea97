package com.xiuba.lib.widget.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws a gift's picture in the shape its count makes, frame by frame: a row for a few, a ring
 * for tens, a heart for 99 and more. The pictures come in one a frame, stay, then fade out.
 */
public class GiftShapeRenderer {
	private static final int MAX_PICTURES = 40;
	private static final int HOLD_FRAMES = 20;
	private static final int FADE_FRAMES = 10;

	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private int mViewWidth;
	private int mStartFrame;
	private Bitmap mPicture;
	/** Where each picture goes, from -1 to 1 around the middle. */
	private float[] mX;
	private float[] mY;

	public synchronized void setViewWidth(int width) {
		mViewWidth = width;
	}

	/** Starts the gift's shape at the given frame. */
	public synchronized void prepare(Context context, int startFrame, int count, Bitmap picture) {
		int size = Math.round(24 * context.getResources().getDisplayMetrics().density);
		mPicture = Bitmap.createScaledBitmap(picture, size, size, true);
		mStartFrame = startFrame;
		int n = Math.max(1, Math.min(count, MAX_PICTURES));
		mX = new float[n];
		mY = new float[n];
		for (int i = 0; i < n; i++) {
			double t = 2 * Math.PI * i / n;
			if (count < 10) {
				mX[i] = n == 1 ? 0 : -1 + 2f * i / (n - 1);
			} else if (count < 99) {
				mX[i] = (float) Math.cos(t);
				mY[i] = (float) Math.sin(t);
			} else {
				mX[i] = (float) (16 * Math.pow(Math.sin(t), 3) / 17);
				mY[i] = (float) -(13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t)) / 17;
			}
		}
	}

	/** Draws the frame; nothing before the start or once the shape has faded. */
	public synchronized void draw(Canvas canvas, int frameIndex) {
		int frame = frameIndex - mStartFrame;
		if (mPicture == null || frame < 0) {
			return;
		}
		int fading = frame - mX.length - HOLD_FRAMES;
		if (fading >= FADE_FRAMES) {
			mPicture = null;
			return;
		}
		mPaint.setAlpha(fading <= 0 ? 255 : 255 * (FADE_FRAMES - fading) / FADE_FRAMES);
		int width = mViewWidth > 0 ? mViewWidth : canvas.getWidth();
		float radius = Math.min(width, canvas.getHeight()) * 0.4f;
		float half = mPicture.getWidth() / 2f;
		for (int i = 0; i < mX.length && i <= frame; i++) {
			canvas.drawBitmap(mPicture, width / 2f + mX[i] * radius - half, canvas.getHeight() / 2f + mY[i] * radius - half, mPaint);
		}
	}
}
