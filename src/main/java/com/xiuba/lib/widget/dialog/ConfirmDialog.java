package com.xiuba.lib.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiuba.lib.R;

/**
 * A dialog with a title, a message (or a content view) and a confirm and a cancel button. The
 * confirm listener decides itself whether to close the dialog; without one, confirm closes it.
 */
public class ConfirmDialog extends BaseDialog {
	private View.OnClickListener mPositiveListener;
	private View.OnClickListener mNegativeListener;

	public ConfirmDialog(Context context) {
		super(context, R.layout.dialog_confirm);
		findViewById(R.id.id_dialog_positive_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPositiveListener != null) {
					mPositiveListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		findViewById(R.id.id_dialog_negative_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mNegativeListener != null) {
					mNegativeListener.onClick(v);
				}
				dismiss();
			}
		});
	}

	public void setTitleRes(int resId) {
		TextView title = (TextView) findViewById(R.id.id_dialog_title);
		title.setText(resId);
		title.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		((TextView) findViewById(R.id.id_dialog_message)).setText(message);
	}

	public void setMessageRes(int resId) {
		setMessage(getContext().getString(resId));
	}

	/** Puts the view in place of the message. */
	public void setContentLayout(View view) {
		findViewById(R.id.id_dialog_message).setVisibility(View.GONE);
		((FrameLayout) findViewById(R.id.id_dialog_content)).addView(view);
	}

	public void setConfirmText(CharSequence text) {
		((TextView) findViewById(R.id.id_dialog_positive_btn)).setText(text);
	}

	public void setPositiveButtonText(int resId) {
		setConfirmText(getContext().getString(resId));
	}

	public void setNegativeButtonText(int resId) {
		((TextView) findViewById(R.id.id_dialog_negative_btn)).setText(resId);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		mPositiveListener = listener;
	}

	public void setNegativeListener(View.OnClickListener listener) {
		mNegativeListener = listener;
	}

	/** Shows both buttons. */
	public void setupButtons() {
		findViewById(R.id.id_dialog_negative_btn).setVisibility(View.VISIBLE);
	}

	/** Leaves only the confirm button. */
	public void setSingleButton() {
		findViewById(R.id.id_dialog_negative_btn).setVisibility(View.GONE);
	}
}
