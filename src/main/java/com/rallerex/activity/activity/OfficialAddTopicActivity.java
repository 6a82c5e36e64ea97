/*
 * Lets a user compose and submit an official topic. The user picks one of five label views, which
 * updates the shared mLabel, and types a title and a content body; an expression panel is bound to
 * the content field. The confirm menu item runs checkValid and, if it passes, shows a
 * SignAuthDialog. Submission starts from onAuthCodeConfirmed, which opens a progress indicator and
 * calls commit. commit posts title, content, label, auth code and a channel value to
 * topicmg/add_official, with the access token as a path segment, and closes the screen on success.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.rallerex.activity.widget.SignAuthDialog;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.expression.ExpressionPanel;
import com.xiuba.sdk.util.params.CommonParams;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

public class OfficialAddTopicActivity extends BaseSlideClosableActivity implements View.OnClickListener {

	/**
	 * The title limit is only enforced in checkValid. The content limit is also handed to the
	 * expression panel, so inserted expressions count against the same 1000 characters.
	 */
	private static final int MAX_TITLE_LENGTH = 100;
	private static final int MAX_CONTENT_LENGTH = 1000;
	/**
	 * Label text sent with the topic. Each label click replaces it, and commit reads it at submit
	 * time.
	 */
	private String mLabel;
	private EditText mTitleView;
	private EditText mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.official_add_topic);
		findViewById(R.id.label_feedback).setOnClickListener(this);
		findViewById(R.id.label_product).setOnClickListener(this);
		findViewById(R.id.label_tucao).setOnClickListener(this);
		findViewById(R.id.label_action).setOnClickListener(this);
		findViewById(R.id.label_star).setOnClickListener(this);
		// The feedback view is preselected and mLabel is set to the matching string, so the
		// selected view and the value sent agree before any click.
		findViewById(R.id.label_feedback).setSelected(true);
		mLabel = getString(R.string.feedback1);
		mTitleView = (EditText) findViewById(R.id.title);
		mContentView = (EditText) findViewById(R.id.content);
		findViewById(R.id.expression_btn).setOnClickListener(this);
		ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
		// Bound to the content field only, so expressions can never be inserted into the title.
		expressionPanel.bindEditText(mContentView);
		expressionPanel.setMaxLength(MAX_CONTENT_LENGTH);
	}

	@Override
	public void finish() {
		super.finish();
		// The keyboard is hidden through the currently focused view after the base finish runs.
		KeyboardUtils.hideSoftInput(getCurrentFocus());
	}

	@Override
	public void onClick(View v) {
		// Each label case calls setSelection first, so exactly one label view shows as selected,
		// then stores that label's string resource in mLabel.
		switch (v.getId()) {
			case R.id.expression_btn:
				View expressionLayout = findViewById(R.id.expression_layout);
				if (expressionLayout.getVisibility() != View.VISIBLE) {
					expressionLayout.setVisibility(View.VISIBLE);
					// The soft keyboard is hidden when the panel appears. Closing the panel only
					// sets it to GONE and does not reopen the keyboard.
					KeyboardUtils.hideSoftInput(getCurrentFocus());
				} else {
					expressionLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.label_feedback:
				setSelection(v);
				mLabel = getString(R.string.feedback1);
				break;
			case R.id.label_product:
				setSelection(v);
				mLabel = getString(R.string.product);
				break;
			case R.id.label_tucao:
				setSelection(v);
				mLabel = getString(R.string.tucao);
				break;
			case R.id.label_action:
				setSelection(v);
				mLabel = getString(R.string.action);
				break;
			case R.id.label_star:
				setSelection(v);
				mLabel = getString(R.string.star);
				break;
		}
	}

	/**
	 * Clears the selected state of all five label views before marking v, so v is expected to be
	 * one of them.
	 */
	private void setSelection(View v) {
		findViewById(R.id.label_feedback).setSelected(false);
		findViewById(R.id.label_product).setSelected(false);
		findViewById(R.id.label_tucao).setSelected(false);
		findViewById(R.id.label_action).setSelected(false);
		findViewById(R.id.label_star).setSelected(false);
		v.setSelected(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.right_title_button_action, menu);
		// The shared confirm menu is reused here, with its confirm item retitled to commit.
		MenuItem item = menu.findItem(R.id.action_confirm);
		item.setTitle(R.string.commit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isResponsed = true;
		int id = item.getItemId();
		if (id == R.id.action_confirm) {
			// Nothing is sent here. An invalid form only shows checkValid's toast, and a valid one
			// opens the dialog with this activity as both arguments.
			if (checkValid()) {
				new SignAuthDialog(this, this).show();
			}
		} else {
			isResponsed = super.onOptionsItemSelected(item);
		}
		return isResponsed;
	}

	@Override
	public void onAuthCodeConfirmed(String authCode) {
		// The progress indicator opened here is dismissed by both request callbacks, or by commit
		// when no token is stored.
		ToastUtils.showProgress(this, getString(R.string.committing));
		commit(authCode);
	}


	private void commit(String authCode) {
		// Without a token the request is skipped, and the progress indicator opened by
		// onAuthCodeConfirmed is dismissed here.
		if (UserInfoHolder.getAccessToken() == null) {
			ToastUtils.show(R.string.please_login, Toast.LENGTH_SHORT);
			ToastUtils.dismissProgress();
			return;
		}
		String accessToken = UserInfoHolder.getAccessToken();
		String title = mTitleView.getText().toString();
		String content = mContentView.getText().toString();
		// The access token goes into the URL path, not a parameter. The qd parameter is taken from
		// the common params under key f.
		new RequestBuilder<>(BaseResult.class, ApiConfig.getBaseUrl(), "topicmg/add_official").appendPath(accessToken)
			.addParam("title", title)
			.addParam("content", content)
			.addParam("label", mLabel)
			.addParam("auth_code", authCode)
			.addParam("qd", CommonParams.getParams().get("f"))
			.execute(new ResultCallback<BaseResult>() {

				@Override
				public void onSuccess(BaseResult result) {
					// The success toast and finish only happen while this activity is still alive
					// in ActivityStack. The progress indicator is dismissed in every case.
					if (ActivityStack.getInstance().isAlive(OfficialAddTopicActivity.this)) {
						ToastUtils.show(R.string.commit_success, Toast.LENGTH_SHORT);
						KeyboardUtils.hideSoftInput(getCurrentFocus());
						finish();
					}
					ToastUtils.dismissProgress();
				}

				@Override
				public void onFailure(BaseResult result) {
					// 30419: the server rejected the auth code
					if (result.getCode() == 30419) {
						ToastUtils.show(R.string.auth_code_error, Toast.LENGTH_SHORT);
					} else if (ActivityStack.getInstance().isAlive(OfficialAddTopicActivity.this)) {
						ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
					}
					ToastUtils.dismissProgress();
				}

			});
	}

	/**
	 * Checks run in order and stop at the first failure, so only one toast appears. For example,
	 * an empty title with overlong content reports only the title. Lengths are character counts: a
	 * 100-character title passes and a 101-character title fails.
	 */
	private boolean checkValid() {
		boolean isValid = true;
		if (mTitleView.getText().length() == 0) {
			ToastUtils.show(R.string.please_input_title, Toast.LENGTH_SHORT);
			isValid = false;
		} else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
			ToastUtils.show(R.string.title_too_much, Toast.LENGTH_SHORT);
			isValid = false;
		} else if (mContentView.getText().length() == 0) {
			ToastUtils.show(R.string.please_input_content, Toast.LENGTH_SHORT);
			isValid = false;
		} else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
			ToastUtils.show(R.string.content_too_much, Toast.LENGTH_SHORT);
			isValid = false;
		}
		return isValid;
	}
}
