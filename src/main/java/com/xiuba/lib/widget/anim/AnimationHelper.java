package com.xiuba.lib.widget.anim;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Builds the app's animations and plays a view's flight over the screen.
 */
public final class AnimationHelper {
	private AnimationHelper() {
	}

	/** A vertical slide from fromY to toY. */
	public static TranslateAnimation createTranslate(int fromY, int toY, long duration, boolean fillAfter) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(duration);
		animation.setFillAfter(fillAfter);
		return animation;
	}

	/** A fade from opaque to toAlpha. */
	public static AlphaAnimation createAlphaAnimation(float toAlpha, long duration) {
		AlphaAnimation animation = new AlphaAnimation(1f, toAlpha);
		animation.setDuration(duration);
		return animation;
	}

	public static AnimationSet createAnimationSet(Animation... animations) {
		AnimationSet set = new AnimationSet(false);
		for (Animation animation : animations) {
			set.addAnimation(animation);
		}
		return set;
	}

	/**
	 * Shows the view over the activity's screen at start (screen coordinates), moves it to end with
	 * the set's other animations, and takes it away at the end.
	 */
	public static void startAnimation(final View view, int[] start, int[] end, long duration, AnimationSet set) {
		final ViewGroup root = (ViewGroup) ((Activity) view.getContext()).getWindow().getDecorView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = start[0];
		params.topMargin = start[1];
		root.addView(view, params);
		TranslateAnimation move = new TranslateAnimation(0, end[0] - start[0], 0, end[1] - start[1]);
		move.setDuration(duration);
		set.addAnimation(move);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(view);
					}
				});
			}
		});
		view.startAnimation(set);
	}
}
