package com.xiuba.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xiuba.lib.R;

/**
 * A message with a positive and a negative button; either button closes it.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
	private View.OnClickListener mPositiveListener;

	public ConfirmDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_confirm);
		findViewById(R.id.dialog_positive).setOnClickListener(this);
		findViewById(R.id.dialog_negative).setOnClickListener(this);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.dialog_message)).setText(message);
	}

	public void setMessage(int resId) {
		((TextView) findViewById(R.id.dialog_message)).setText(resId);
	}

	public void setPositiveButtonText(int resId) {
		((Button) findViewById(R.id.dialog_positive)).setText(resId);
	}

	public void setNegativeButtonText(int resId) {
		((Button) findViewById(R.id.dialog_negative)).setText(resId);
	}

	public void setPositiveButtonClickListener(View.OnClickListener listener) {
		mPositiveListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (isShowing()) {
			dismiss();
		}
		if (v.getId() == R.id.dialog_positive && mPositiveListener != null) {
			mPositiveListener.onClick(v);
		}
	}
}
