package com.xiuba.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * The app's dialogs: no window title, the content from a layout.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public BaseDialog(Context context, int layoutResId) {
		this(context);
		setContentView(layoutResId);
	}
}
