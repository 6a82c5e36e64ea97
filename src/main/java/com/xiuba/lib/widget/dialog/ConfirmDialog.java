package com.xiuba.lib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xiuba.lib.R;

/**
 * A question with confirm and cancel; either button closes the dialog after its listener.
 */
public class ConfirmDialog extends Dialog {
	private View.OnClickListener mPositiveListener;
	private View.OnClickListener mNegativeListener;

	public ConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		findViewById(R.id.dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mPositiveListener != null) {
					mPositiveListener.onClick(v);
				}
			}
		});
		findViewById(R.id.dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mNegativeListener != null) {
					mNegativeListener.onClick(v);
				}
			}
		});
	}

	public void setTitleRes(int resId) {
		((TextView) findViewById(R.id.dialog_title)).setText(resId);
	}

	public void setMessageRes(int resId) {
		((TextView) findViewById(R.id.dialog_message)).setText(resId);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		mPositiveListener = listener;
	}

	public void setNegativeListener(View.OnClickListener listener) {
		mNegativeListener = listener;
	}
}
