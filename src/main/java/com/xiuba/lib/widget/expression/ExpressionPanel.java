package com.xiuba.lib.widget.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The panel of expressions under a text field; it writes into the field it is bound to, up to
 * the given length.
 */
public class ExpressionPanel extends LinearLayout {
	private EditText mEditText;
	private int mMaxLength = Integer.MAX_VALUE;

	public ExpressionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindEditText(EditText editText) {
		mEditText = editText;
	}

	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}
}
