/*
 * Shows an AlertDialog with a text field at once, then asks the server for the user's auth code.
 * When the answer comes, the code, or a failure text, goes into the dialog's view. OK passes the
 * trimmed input to the listener; Cancel only closes.
 */
package com.rallerex.activity.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.AuthCodeResult;
import com.xiuba.lib.ui.AuthCodeListener;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Asks for the auth code that the server issues to the user, and hands what the user typed to
 * the listener.
 */
public class SignAuthDialog {
	private final Context mContext;
	private final AuthCodeListener mListener;

	public SignAuthDialog(Context context, AuthCodeListener listener) {
		mContext = context;
		mListener = listener;
	}

	public void show() {
		View view = View.inflate(mContext, R.layout.dialog_sign_auth, null);
		final TextView codeView = (TextView) view.findViewById(R.id.auth_code_text);
		final EditText input = (EditText) view.findViewById(R.id.auth_code_input);
		// The dialog is up before the request is sent, so the code text stays empty until a
		// callback fills it.
		new AlertDialog.Builder(mContext).setTitle(R.string.sign_auth_title).setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed, so an entry of only spaces reaches the listener as an empty
						// string.
						mListener.onAuthCodeConfirmed(input.getText().toString().trim());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
		// The access token becomes a path segment after user/auth_code.
		new RequestBuilder<AuthCodeResult>(AuthCodeResult.class, ApiConfig.getBaseUrl(), "user/auth_code")
				.appendPath(String.valueOf(UserInfoHolder.getAccessToken()))
				.execute(new ResultCallback<AuthCodeResult>() {
					@Override
					public void onSuccess(AuthCodeResult result) {
						codeView.setText(result.getData());
					}

					@Override
					public void onFailure(AuthCodeResult result) {
						codeView.setText(R.string.auth_code_fail);
					}
				});
	}
}
