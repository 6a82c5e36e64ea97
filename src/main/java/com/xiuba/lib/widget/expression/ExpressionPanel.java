/*
 * Builds a button for each entry of an expression string array in a six-column grid, tagging each
 * with its text; a tap inserts that text into the bound EditText at the cursor or over the
 * selection.
 */
package com.xiuba.lib.widget.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import com.xiuba.lib.R;

/**
 * A panel of expressions: a tap writes the expression's name into the bound text field, as long
 * as the text stays within the limit.
 */
public class ExpressionPanel extends GridLayout implements View.OnClickListener {
	private EditText mEditText;
	private int mMaxLength = Integer.MAX_VALUE;

	public ExpressionPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(6);
		for (String name : getResources().getStringArray(R.array.array_expression)) {
			Button button = new Button(context);
			button.setText(name);
			button.setTag(name);
			button.setOnClickListener(this);
			addView(button);
		}
	}

	public void bindEditText(EditText editText) {
		mEditText = editText;
	}

	public void setMaxLength(int maxLength) {
		mMaxLength = maxLength;
	}

	@Override
	public void onClick(View v) {
		String name = (String) v.getTag();
		// Nothing happens without a bound field; the limit counts the whole text, even a selection
		// the name would replace: limit 50, 48 characters, a 4-character name gives 52, so nothing
		// is inserted.
		if (mEditText == null || mEditText.length() + name.length() > mMaxLength) {
			return;
		}
		// A field without a selection reports -1, clamped to 0; min and max cover a selection made
		// backwards.
		int start = Math.max(mEditText.getSelectionStart(), 0);
		int end = Math.max(mEditText.getSelectionEnd(), 0);
		mEditText.getText().replace(Math.min(start, end), Math.max(start, end), name);
	}
}
