/*
 * Lets the user post a new topic, with a title and content, to the family whose id comes from the
 * launching intent. The confirm menu item runs checkValid and, if it passes, opens a
 * SignAuthDialog; onAuthCodeConfirmed shows a progress toast and calls commit with the code. On
 * success the callback notifies DataCenter, bumps the cached family topic count and closes the
 * screen; both callbacks dismiss the progress and loading indicators. An ExpressionPanel, toggled
 * by a button, writes into the content field under the content length cap.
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
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.FamilyInfoResult;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.lib.widget.expression.ExpressionPanel;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

public class FamilyAddTopicActivity extends BaseSlideClosableActivity implements View.OnClickListener {
	/**
	 * Content cap, shared by checkValid and the expression panel.
	 */
	private static final int MAX_CONTENT_LENGTH = 1000;
	/**
	 * Title cap, checked only in checkValid.
	 */
	private static final int MAX_TITLE_LENGTH = 100;
	private EditText mContentView;
	private long mFamilyId;
	private EditText mTitleView;

	/**
	 * Checks the title before the content and stops at the first failing rule, e.g. an empty title
	 * and empty content show only the title message.
	 */
	private boolean checkValid() {
		boolean isValid = false;
		if (mTitleView.getText().length() == 0) {
			ToastUtils.show(R.string.please_input_title, Toast.LENGTH_SHORT);
		} else if (mTitleView.getText().length() > MAX_TITLE_LENGTH) {
			ToastUtils.show(R.string.title_too_much, Toast.LENGTH_SHORT);
		} else if (mContentView.getText().length() == 0) {
			ToastUtils.show(R.string.please_input_content, Toast.LENGTH_SHORT);
		} else if (mContentView.getText().length() > MAX_CONTENT_LENGTH) {
			ToastUtils.show(R.string.content_too_much, Toast.LENGTH_SHORT);
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void commit(String authCode) {
		String accessToken = UserInfoHolder.getAccessToken();
		String title = mTitleView.getText().toString();
		String content = mContentView.getText().toString();
		// Posts to topicmg/add/{token}/{familyId} with title, content, auth code and channel as
		// parameters.
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "topicmg/add")
				.appendPath(accessToken)
				.appendPath(mFamilyId)
				.addParam("title", title)
				.addParam("content", content)
				.addParam("auth_code", authCode)
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {

					@Override
					public void onSuccess(BaseResult baseResult) {
						// All success UI and cache work runs only while ActivityStack reports this
						// screen alive; the indicators are dismissed either way.
						if (ActivityStack.getInstance().isAlive(FamilyAddTopicActivity.this)) {
							DataCenter.getInstance().notifyDataChanged(DataEvent.FAMILY_NEW_COMMENT_REPLY);
							// Increments the cached "my_family" topic count by one so other
							// screens see the new count without a refetch, when that entry is cached.
							FamilyInfoResult infoResult = (FamilyInfoResult) CacheUtils.getInstance().get("my_family");
							if (infoResult != null) {
								int topicCount = infoResult.getData().getTopicCount();
								infoResult.getData().setTopicCount(topicCount+1);
								CacheUtils.getInstance().put("my_family", infoResult);
							}
							ToastUtils.show(R.string.commit_success, Toast.LENGTH_SHORT);
							KeyboardUtils.hideSoftInput(getCurrentFocus());
							FamilyAddTopicActivity.this.finish();
						}
						ToastUtils.dismissProgress();
						LoadingUtils.dismiss();
					}

					@Override
					public void onFailure(BaseResult baseResult) {
						// Codes 30419 and 30301 each show their own message even if the screen is
						// gone; any other failure shows a network message only while it is alive.
						if (baseResult.getCode() == 30419) {
							ToastUtils.show(R.string.auth_code_error, Toast.LENGTH_SHORT);
						} else if(baseResult.getCode() == 30301){
							ToastUtils.show(R.string.permission_denied, Toast.LENGTH_SHORT);
						} else if (ActivityStack.getInstance().isAlive(FamilyAddTopicActivity.this)) {
							ToastUtils.show(R.string.internet_error, Toast.LENGTH_SHORT);
						}
						ToastUtils.dismissProgress();
						LoadingUtils.dismiss();
					}

				});
	}

	/**
	 * Reuses a shared confirm-button menu and relabels its item as commit.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.right_title_button_action,
				menu);
		menu.findItem(R.id.action_confirm).setTitle(R.string.commit);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled;
		// The confirm item counts as handled whether or not validation passes, so it never falls
		// through to the superclass.
		if (menuItem.getItemId() == R.id.action_confirm) {
			if (checkValid()) {
				SignAuthDialog signAuthDialog = new SignAuthDialog(
						FamilyAddTopicActivity.this,
						FamilyAddTopicActivity.this);
				signAuthDialog.show();
			}
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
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
		ToastUtils.showProgress(FamilyAddTopicActivity.this, getString(R.string.committing));
		commit(code);
	}

	@Override
	public void onClick(View v) {
		// Only the expression button is routed here; committing goes through the options menu.
		switch (v.getId()) {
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
		setContentView(R.layout.family_add_topic);
		mTitleView = (EditText) findViewById(R.id.title);
		mContentView = (EditText) findViewById(R.id.content);
		
		findViewById(R.id.expression_btn).setOnClickListener(this);
		ExpressionPanel expressionPanel = (ExpressionPanel) findViewById(R.id.expression_layout);
		expressionPanel.bindEditText(mContentView);
		expressionPanel.setMaxLength(MAX_CONTENT_LENGTH);
		// Falls back to 0 when the intent carries no family_id, and that 0 is then used as the
		// path segment in commit.
		mFamilyId = getIntent().getLongExtra("family_id", 0);
	}

}
