package com.xiuba.lib.util;

import android.view.View;

/**
 * Small view animations.
 */
public final class ViewAnimator {
	private ViewAnimator() {
	}

	/** Slides the view down by that distance, then hides it. */
	public static void slideOut(final View view, int distance) {
		view.animate().translationY(distance).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		});
	}
}
