/*
 * Frame layout that tracks whether the soft keyboard is open and closes it on touch. A global
 * layout listener, added after the view is posted, compares the visible window height with the
 * root height and records the result in SoftInputHelper. dispatchTouchEvent reads that flag and,
 * while the keyboard is up, hides it and consumes the touch.
 */
package com.rallerex.activity.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.xiuba.lib.util.SoftInputHelper;

/**检测SoftInput状态的布局 */
public class DetectSoftInputFrameLayout extends FrameLayout {
	
	/** 可见区域高度 */
    int visibleHeight; 

	public DetectSoftInputFrameLayout(Context context, AttributeSet attrs) {	
		super(context, attrs);
		
		 post(new Runnable() {
			@Override
			public void run() {
				getViewTreeObserver().addOnGlobalLayoutListener(
						                     new ViewTreeObserver.OnGlobalLayoutListener(){
						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							getWindowVisibleDisplayFrame(r);  //获取当前窗口最外层的矩形 UI界面可显示区域
							int x = r.bottom-r.top; //显示区域高度
							// Work is skipped when the visible height has not changed since the
							// last layout pass.
							if (x == visibleHeight) return;
							else visibleHeight = x;
							int root = getRootView().getHeight(); //所有布局高度
							// The keyboard counts as shown when more than a quarter of the root is
							// hidden, e.g. root 1920 and visible 1000 gives 920 > 480.
							if (root-visibleHeight > root/4) {      //获取键盘可见
								SoftInputHelper.setShowing(true);
							} else {
								SoftInputHelper.setShowing(false);
							}
						}
					});
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if (getContext() instanceof Activity && SoftInputHelper.isShowing()) {   //如果键盘已经显示
			View focus = ((Activity) getContext()).getCurrentFocus(); //获取当前得到焦点的View
			SoftInputHelper.hide(focus);                //隐藏软键盘  
			// Returning true drops this touch, so children only receive touches while the keyboard
			// is hidden.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
