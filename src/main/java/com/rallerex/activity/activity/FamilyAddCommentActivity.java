/*
 * Lets the user post a reply to a family topic whose id and title come from the launching intent.
 * Pressing commit runs checkValid and, if it passes, opens a SignAuthDialog; onAuthCodeConfirmed
 * shows a progress toast and calls commit with the code. The request's callbacks notify DataCenter
 * and close the screen on success, and dismiss the progress and loading indicators on both
 * outcomes. An ExpressionPanel, toggled by a button, writes into the same text field under the
 * same length cap.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.SignAuthDialog;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.expression.ExpressionPanel;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

public class FamilyAddCommentActivity extends BaseSlideClosableActivity implements View.OnClickListener {
	/**
	 * Cap used both by checkValid and by the expression panel, so typed and inserted text share
	 * one limit.
	 */
	private static final int MAX_COMMENT_LENGTH = 500;
	private EditText mContentView;
	private String mTopicId;

	/**
	 * Accepts 1 to 500 characters; shows a toast for the first failing rule and returns false.
	 */
	private boolean checkValid() {
		boolean isValid = false;
		if (mContentView.getText().length() == 0) {
			ToastUtils.show(R.string.please_input_content, Toast.LENGTH_SHORT);
		} else if (mContentView.getText().length() > MAX_COMMENT_LENGTH) {
			ToastUtils.show(R.string.comment_too_much, Toast.LENGTH_SHORT);
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void commit(String authCode) {
		String accessToken = UserInfoHolder.getAccessToken();
		String content = mContentView.getText().toString();
		// Posts to comments/add/{token}/{topicId} with the content, auth code and channel as
		// parameters.
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "comments/add")
				.appendPath(accessToken)
				.appendPath(mTopicId)
				.addParam("content", content)
				.addParam("auth_code", authCode)
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						// Toast, event and finish run only while ActivityStack still reports this
						// screen alive; the indicators below are dismissed either way.
						if (ActivityStack.getInstance().isAlive(FamilyAddCommentActivity.this)) {
							ToastUtils.show(R.string.commit_success, Toast.LENGTH_SHORT);
							DataCenter.getInstance().notifyDataChanged(DataEvent.FAMILY_NEW_COMMENT_REPLY);
							FamilyAddCommentActivity.this.finish();
						}
						ToastUtils.dismissProgress();
						LoadingUtils.dismiss();
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						// Code 30419 shows the auth-code message even if the screen is gone; any
						// other failure shows a network message only while it is alive.
						if (baseResult.getCode() == 30419) {
							ToastUtils.show(R.string.auth_code_error, Toast.LENGTH_SHORT);
						} else if (ActivityStack.getInstance().isAlive(FamilyAddCommentActivity.this)) {
							ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
						}
						ToastUtils.dismissProgress();
						LoadingUtils.dismiss();
					}

				});
	}

	public void finish() {
		super.finish();
		// Runs after super.finish(), hiding the keyboard for whatever view still has focus.
		KeyboardUtils.hideSoftInput(getCurrentFocus());
	}

	protected void hideInputSoft() {
		KeyboardUtils.hideSoftInput(getCurrentFocus());
	}

	@Override
	public void onAuthCodeConfirmed(String code) {
		ToastUtils.showProgress(FamilyAddCommentActivity.this, getString(R.string.committing));
		commit(code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit:
				// The dialog opens only for valid content, so invalid text never reaches the auth
				// step.
				if (checkValid()) {
					new SignAuthDialog(this, FamilyAddCommentActivity.this)
							.show();
				}
				break;

			case R.id.expression_btn:
				View view = findViewById(R.id.expression_layout);
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
					// Opening the panel also hides the soft keyboard; closing it leaves the
					// keyboard as it is.
					KeyboardUtils.hideSoftInput(getCurrentFocus());
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_add_comment);
		mTopicId = getIntent().getStringExtra("topic_id");
		String titleStr = getIntent().getStringExtra("topic_title");
		// The reply label and the topic title from the intent are joined with a space to form the
		// action bar title.
		mActionBar.setTitle(getString(R.string.reply) + " " + titleStr);
		mContentView = (EditText) findViewById(R.id.content);
		findViewById(R.id.btn_commit).setOnClickListener(this);
		
		findViewById(R.id.expression_btn).setOnClickListener(this);
		ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
		expressionPanel.bindEditText(mContentView);
		expressionPanel.setMaxLength(MAX_COMMENT_LENGTH);
	}

}
