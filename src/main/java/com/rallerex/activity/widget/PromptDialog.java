package com.rallerex.activity.widget;

import android.content.Context;
import android.view.View;

import com.xiuba.lib.widget.dialog.ConfirmDialog;

/**
 * A message to acknowledge; confirming closes it and tells the callback, if any.
 */
public class PromptDialog extends ConfirmDialog {

	/** Told when the user confirms the prompt. */
	public interface PromptCallback {
		void onConfirm();
	}

	public PromptDialog(Context context, final PromptCallback callback) {
		super(context);
		setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});
	}
}
