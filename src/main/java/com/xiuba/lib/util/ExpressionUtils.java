package com.xiuba.lib.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.xiuba.lib.R;

/**
 * Shows the expression names written in a text ("[微笑]"...) as expression images.
 */
public final class ExpressionUtils {
	private ExpressionUtils() {
	}

	/** Colours text[start, end) and puts an image on each expression named in the array. */
	public static void parse(Context context, TextView textView, SpannableStringBuilder text, int start, int end, int color, int arrayRes) {
		text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int size = textView.getLineHeight();
		String plain = text.toString();
		for (String name : context.getResources().getStringArray(arrayRes)) {
			for (int at = plain.indexOf(name, start); at >= 0 && at + name.length() <= end; at = plain.indexOf(name, at + name.length())) {
				Drawable image = context.getResources().getDrawable(R.drawable.expression_icon);
				image.setBounds(0, 0, size, size);
				text.setSpan(new ImageSpan(image), at, at + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
