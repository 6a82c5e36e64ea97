package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;
import com.xiuba.sdk.util.StringUtil;
import com.xiuba.sdk.util.params.CommonParams;

/**
 * Sends the user's advice to the server, with the account when logged in.
 */
public class AdviseActivity extends BaseSlideClosableActivity implements View.OnClickListener {
	private EditText mContentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_advise);
		mActionBar.setTitle(R.string.advise);
		mContentEditText = (EditText) findViewById(R.id.advise_content);
		findViewById(R.id.advise_send_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = mContentEditText.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			ToastUtils.show(R.string.advise_empty, Toast.LENGTH_SHORT);
			return;
		}
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "advice/add")
				.addParam("access_token", UserInfoHolder.getAccessToken())
				.addParam("content", content)
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						ToastUtils.show(R.string.advise_success, Toast.LENGTH_SHORT);
						finish();
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.show(R.string.advise_fail, Toast.LENGTH_SHORT);
					}
				});
	}
}
