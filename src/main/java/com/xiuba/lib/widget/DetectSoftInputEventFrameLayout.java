package com.xiuba.lib.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.xiuba.lib.util.SoftInputHelper;

/**
 * An empty layer over a whole window: it sees when the soft keyboard shows (more than a quarter of
 * the window hidden), and while it shows, a touch anywhere only hides it.
 */
public class DetectSoftInputEventFrameLayout extends FrameLayout {
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

	public DetectSoftInputEventFrameLayout(Context context) {
		super(context);
	}

	public void initLayout() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void initListeners() {
		mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				getWindowVisibleDisplayFrame(visible);
				int root = getRootView().getHeight();
				SoftInputHelper.setShowing(root - visible.height() > root / 4);
			}
		};
	}

	public void initSoftInputState() {
		SoftInputHelper.setShowing(false);
	}

	public void startDetection() {
		getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (SoftInputHelper.isShowing() && getContext() instanceof Activity) {
			SoftInputHelper.hide(((Activity) getContext()).getCurrentFocus());
			return true;
		}
		// untouched otherwise: the touch goes on to the window's content below
		return false;
	}
}
