/*
 * Screen for writing a reply to one comment. It reads the comment id and the replied-to user's
 * name from the launching intent, and lets the user type text or insert expressions from a panel
 * bound to the same field. On commit it checks the length, opens SignAuthDialog, and the auth code
 * arrives through onAuthCodeConfirmed, which shows progress before commit sends the request. Both
 * request callbacks dismiss that progress. On success it broadcasts a data-change event so
 * listeners can refresh, then closes.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.widget.expression.ExpressionPanel;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.rallerex.activity.widget.SignAuthDialog;

public class FamilyReplyCommentActivity extends BaseSlideClosableActivity implements
		View.OnClickListener {
	/**
	 * Counted in chars via getText().length(). Both checkValid and the expression panel's
	 * setMaxLength use it, so typing and inserted expressions share one cap.
	 */
	private static final int MAX_COMMENT_LENGTH = 500;
	private EditText mContentView;
	private String mCommentId;

	/**
	 * Shows a toast and returns false for an empty field or one over the limit; e.g. 501 chars
	 * fails the second check. Whitespace-only text passes, as nothing is trimmed.
	 */
	private boolean checkValid() {
		if (mContentView.getText().length() == 0) {
			ToastUtils.show(R.string.please_input_content, Toast.LENGTH_SHORT);
			return false;
		}

		if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
			ToastUtils.show(R.string.comment_too_much, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	private void commit(String authCode) {
		String sid = UserInfoHolder.getAccessToken();
		String content = mContentView.getText().toString();

		// Builds comments/reply/{sid}/{commentId} under the base URL, with the text, the auth code
		// and the common params' f entry sent as qd.
		new RequestBuilder<BaseResult>(BaseResult.class,
				ApiConfig.getBaseUrl(), "comments/reply")
				.appendPath(sid)
				.appendPath(mCommentId)
				.addParam("content", content)
				.addParam("auth_code", authCode)
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult result) {
						// The callback can arrive after the screen has closed. The alive check
						// stops it from toasting or finishing a dead activity, but the progress is
						// dismissed either way.
						if (ActivityStack.getInstance().isAlive(FamilyReplyCommentActivity.this)) {
							ToastUtils.show(R.string.commit_success, Toast.LENGTH_SHORT);
							DataCenter.getInstance().notifyDataChanged(DataEvent.FAMILY_NEW_COMMENT_REPLY);
							finish();
						}
						ToastUtils.dismissProgress();
					}

					@Override
					public void onFailure(BaseResult result) {
						// Code 30419 shows the auth-code error even if the activity is gone; any
						// other failure shows the network error only while the activity is alive.
						if (result.getCode() == 30419) {
							ToastUtils.show(R.string.auth_code_error, Toast.LENGTH_SHORT);
						} else if (ActivityStack.getInstance().isAlive(FamilyReplyCommentActivity.this)) {
							ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
						}
						ToastUtils.dismissProgress();
					}
				});
	}

	/**
	 * Overridden so closing through finish, as the success callback does, also hides the soft
	 * keyboard.
	 */
	@Override
	public void finish() {
		super.finish();
		// hide keyboard
		KeyboardUtils.hideSoftInput(getCurrentFocus());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_add_comment);
		mCommentId = getIntent().getStringExtra("comment_id");
		String replyUser = getIntent().getStringExtra("reply_user");
		// A missing reply_user extra makes the title end in the text null, since string
		// concatenation turns null into that word.
		mActionBar.setTitle(getString(R.string.reply) + " " + replyUser);
		mContentView = (EditText) findViewById(R.id.content);

		findViewById(R.id.expression_btn).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);

		ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
		// Binding lets the panel insert expressions into the same field that checkValid measures.
		expressionPanel.bindEditText(mContentView);
		expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.expression_btn:
			View expressionPanel = findViewById(R.id.expression_layout);
			// Toggles the panel; opening it also hides the keyboard so the panel takes its place.
			if (expressionPanel.getVisibility() != View.VISIBLE) {
				expressionPanel.setVisibility(View.VISIBLE);
				// hide keyboard
				KeyboardUtils.hideSoftInput(getCurrentFocus());
			} else {
				expressionPanel.setVisibility(View.GONE);
			}
			break;

		case R.id.btn_commit:
			// Validation runs first, so an invalid reply never asks for an auth code.
			if (checkValid()) {
				new SignAuthDialog(this, this).show();
			}
			break;
		}
	}

	@Override
	public void onAuthCodeConfirmed(final String authCode) {
		// This progress is dismissed in both request callbacks of commit.
		ToastUtils.showProgress(this, getString(R.string.committing));
		commit(authCode);
	}
}
