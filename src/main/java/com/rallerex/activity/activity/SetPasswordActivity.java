/*
 * Lets the user change their password. A click on the submit button checks the three fields in
 * order and, if all pass, sends the old and new password with the cached access token to the
 * server. Success shows a toast and closes the screen. Failure shows a specific toast when the
 * server message is exactly the mismatch text, and a general one otherwise.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.StringUtil;

public class SetPasswordActivity extends BaseSlideClosableActivity implements View.OnClickListener {
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_set_password);
		findViewById(R.id.id_set_password_btn).setOnClickListener(this);
	}
    
    @Override
    protected void hideInputSoft() {
        KeyboardUtils.hideSoftInput(getCurrentFocus());
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
			case R.id.id_set_password_btn:
				String oldPassword = ((EditText) findViewById(R.id.id_old_password)).getText().toString();
				String newPassword = ((EditText) findViewById(R.id.id_new_password)).getText().toString();
				String repeatPassword = ((EditText) findViewById(R.id.id_repeat_new_password)).getText().toString();
				boolean result = true;
				
				// The checks run in order and stop at the first failure, so only one message
				// shows: old empty, new empty, new rejected by checkPassword (no toast is shown
				// here for that case), repeat empty, repeat different.
				if (StringUtil.isEmpty(oldPassword)) {
					ToastUtils.show(com.xiuba.lib.R.string.old_password_empty, Toast.LENGTH_SHORT);
					result = false;
				} else if (StringUtil.isEmpty(newPassword)) {
					ToastUtils.show(com.xiuba.lib.R.string.new_password_empty, Toast.LENGTH_SHORT);
					result = false;
				} else if (!LoginManager.checkPassword(newPassword, true)) {
					result = false;
				} else {
					if (StringUtil.isEmpty(repeatPassword)) {
						ToastUtils.show(com.xiuba.lib.R.string.repeat_password_empty, Toast.LENGTH_SHORT);
						result = false;
					} else if (!StringUtil.isEqual(repeatPassword, newPassword)) {
						ToastUtils.show(com.xiuba.lib.R.string.password_not_same, Toast.LENGTH_SHORT);
						result = false;
					}
				}
				// The fields are read again here and still hold the values that were just checked.
				if (result) {
					requestSetPassword(((EditText) findViewById(R.id.id_old_password)).getText().toString(), ((EditText) findViewById(R.id.id_new_password)).getText().toString());
				}
				break;
		}
    }
    
    /**
     * Compared whole against the server's failure message to choose the mismatch toast over the
     * general one.
     */
    private static final String PASSWORD_NOT_MATCH = "password mismatch";
    
    /**
     * Does nothing and shows no message when no access token is cached under "AccessToken".
     */
    public void requestSetPassword(String oldPassword, final String newPassword) {
    	if (CacheUtils.getInstance().contains("AccessToken")) {
    		String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
    		RequestBuilder requestBuilder = new RequestBuilder(BaseResult.class, ApiConfig.getBaseUrl(), "user/changePassword");
            // The new password is sent twice, as np and as vp; the repeat field has already been
            // checked to equal it.
            requestBuilder.addParam("access_token", accessToken)
            		.addParam("op", oldPassword)
            		.addParam("np", newPassword)
            		.addParam("vp", newPassword)
            		.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						ToastUtils.show(R.string.set_password_success, Toast.LENGTH_SHORT);
						SetPasswordActivity.this.finish();
					}
					
					@Override
					public void onFailure(BaseResult data) {
						if (StringUtil.isEqual(PASSWORD_NOT_MATCH, data.getMessage())) {
							ToastUtils.show(R.string.password_not_match, Toast.LENGTH_SHORT);
						} else {
							ToastUtils.show(R.string.set_password_fail, Toast.LENGTH_SHORT);
						}
					}
				});
    	}
    }
}
