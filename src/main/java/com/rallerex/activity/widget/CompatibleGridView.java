/*
 * GridView that measures the full height of its content instead of a scrollable viewport, so it
 * can sit inside a scrolling parent.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**此类继承自GridView，并重写了onMeasure()方法，这样，GridView就被设置好了测量的宽度和高度了。*/
public class CompatibleGridView extends GridView {

	public CompatibleGridView(Context context) {
		super(context);
		
	}
	public CompatibleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec, the largest size
		// that leaves the mode bits intact.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				 MeasureSpec.AT_MOST);   //MeasureSpec.AT_MOST View大小能够小于父视图给的值   
		super.onMeasure(widthMeasureSpec, expandSpec); //按全部内容的高度测量

	}
}
