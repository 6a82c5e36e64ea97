/*
 * Runs the password-recovery screen, where the user confirms an email address and the screen asks
 * the server to send recovery mail. The address arrives prefilled from the intent. A text watcher
 * keeps the clear button and the confirm button's style in step with the field, and the confirm
 * click sends a "find_pwd" request. A successful reply swaps the form layout for the sent-email
 * layout; a failure shows a toast and leaves the form in place.
 */
package com.rallerex.activity.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.request.BaseResult;

public class LookForPasswordActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_look_for_password);
        findViewById(R.id.id_sure).setOnClickListener(this);
        findViewById(R.id.user_email_delete_btn).setOnClickListener(this);
        ((EditText) findViewById(R.id.id_user_email)).setText(getIntent().getStringExtra("user_email"));
        // The hint text is built from the tip string, an escaped character and a line break,
        // followed by the second send-email hint.
        String tip = getString(R.string.tip) + "\uff1a\n";
        tip = tip + getString(R.string.send_email_hint2);
        ((TextView) findViewById(R.id.id_send_email)).setText(tip);
        ((EditText) findViewById(R.id.id_user_email)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
            int count) {
                    if (s.toString().equals("")) {
                        findViewById(R.id.user_email_delete_btn).setVisibility(View.GONE);

                    } else {
                        findViewById(R.id.user_email_delete_btn).setVisibility(
                                View.VISIBLE);
                    }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetButtonStyle();
            }

        });
        // The prefill happened before the watcher was added, so the style is set once here by
        // hand.
        resetButtonStyle();
    }


    /**
     * Uses the purple background when LoginManager.checkEmail(email, false) accepts the address
     * and the disabled color otherwise; only the look changes, and clicks are still handled.
     */
    private void resetButtonStyle() {
        String email = ((EditText) findViewById(R.id.id_user_email)).getText().toString();
        boolean isEmailValid = LoginManager.checkEmail(email, false);
        if (isEmailValid) {
            findViewById(R.id.id_sure).setBackgroundResource(R.drawable.xml_purple_btn);
        } else {
            findViewById(R.id.id_sure).setBackgroundResource(R.color.btn_cannot_click);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_email_delete_btn:
                ((EditText) findViewById(R.id.id_user_email)).setText("");
                break;
            case R.id.id_sure:
                // The click runs its own checkEmail(email, true); if that rejects the address, no
                // request is sent.
                final String email = ((EditText) findViewById(R.id.id_user_email)).getText().toString();
                if (LoginManager.checkEmail(email, true)) {
                    // Posts user_name to the "find_pwd" endpoint under ApiConfig's base URL; the
                    // callbacks run when the reply arrives.
                    new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "find_pwd")
                            .addParam("user_name", email)
                            .execute(new ResultCallback<BaseResult>() {

                                @Override
                                public void onSuccess(BaseResult obj) {
                                    findViewById(R.id.id_look_for_password_layout).setVisibility(View.GONE);
                                    findViewById(R.id.id_send_email_layout).setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFailure(BaseResult obj) {
                                    ToastUtils.show(R.string.find_password_error, Toast.LENGTH_SHORT);
                                }
                            });
                    // The keyboard is hidden as soon as the request is issued, before any reply.
                    KeyboardUtils.hideSoftInput(getCurrentFocus());
                }
                break;
        }
    }
}
