package com.rallerex.activity.widget.zoomview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Hears taps on a photo; attaching another helper to the same view replaces this one.
 */
public class PhotoZoomHelper {
	private OnPhotoTapListener mTapListener;

	/** Hears a single tap on the photo. */
	public interface OnPhotoTapListener {
		void onPhotoTap();
	}

	public PhotoZoomHelper(ImageView imageView) {
		final GestureDetector detector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mTapListener != null) {
							mTapListener.onPhotoTap();
						}
						return true;
					}
				});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	public void setOnTapListener(OnPhotoTapListener listener) {
		mTapListener = listener;
	}
}
