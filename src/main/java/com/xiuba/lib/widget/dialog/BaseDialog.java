package com.xiuba.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the library's dialogs: no title bar.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	}
}
