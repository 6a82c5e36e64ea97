/*
 * Registration form with nickname, email and password fields. Email and password may arrive
 * prefilled from intent extras. The GoMainActivity extra chooses between opening MainActivity
 * right after the request is sent and waiting for the result to return RESULT_OK. Each field's
 * watcher toggles its clear button and restyles the register button after every edit. Tapping
 * register validates, stores the email and hands the credentials to ActivityRefresher.register;
 * the outcome arrives through the LoginListener callbacks.
 */
package com.rallerex.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rallerex.activity.R;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.LoginListener;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.sdk.request.BaseResult;

public class RegisterActivity extends BaseSlideClosableActivity implements
    View.OnClickListener, LoginListener {
    private Button mRegisterButton;
    private EditText mNickNameView;
    private EditText mUserEmailView;
    private EditText mPasswordView;

    /**
     * Read once from the "GoMainActivity" extra; it decides both the navigation on click and how
     * onLoginFinished treats the result.
     */
    private boolean mWillGoMainActivity = false;

    /**
     * Only restyles the button, which stays clickable either way, so onClick validates again
     * before registering. Called from afterTextChanged of all three fields.
     */
    private void resetButtonStyle() {
        if (mNickNameView.getText() == null || mUserEmailView.getText() == null
                || mPasswordView.getText() == null) {
            return;
        }
        String nickName = mNickNameView.getText().toString();
        // The checks run with false here and with true in onClick, so the style follows the same
        // email and password rules the click path enforces.
        if (LoginManager.checkNickName(nickName, false)
                && LoginManager.checkEmail(mUserEmailView.getText().toString(), false)
                && LoginManager.checkPassword(mPasswordView.getText().toString(), false)) {
            mRegisterButton.setBackgroundResource(R.drawable.xml_purple_btn);
            // Setting a background resource can apply the drawable's own padding, so padding is
            // reset to zero after each change.
            mRegisterButton.setPadding(0, 0, 0, 0);
        } else {
            mRegisterButton.setBackgroundResource(R.color.btn_cannot_click);
            mRegisterButton.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_register);

        mRegisterButton = (Button) findViewById(R.id.id_register_btn);
        mRegisterButton.setOnClickListener(this);

        final Intent intent = getIntent();
        mWillGoMainActivity = intent.getBooleanExtra("GoMainActivity", false);

        mNickNameView = (EditText) findViewById(R.id.id_nickName);

        mUserEmailView = (EditText) findViewById(R.id.id_user_email);
        // The text is set before the watchers are added below, so prefilled values neither run
        // resetButtonStyle nor show the clear buttons; those keep their layout state until the
        // first edit.
        mUserEmailView.setText(intent.getStringExtra("user_email"));

        mPasswordView = (EditText) findViewById(R.id.id_user_password);
        mPasswordView.setText(intent.getStringExtra("user_password"));
        LoadingUtils.dismiss();

        mNickNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // When the field is empty its clear button is hidden; if getText were null the
                // else branch would show it.
                if (mNickNameView != null && mNickNameView.getText() != null
                        && TextUtils.isEmpty(mNickNameView.getText().toString())) {
                    findViewById(R.id.nickName_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.nickName_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetButtonStyle();
            }
        });

        mUserEmailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (mUserEmailView != null && mUserEmailView.getText() != null
                        && TextUtils.isEmpty(mUserEmailView.getText().toString())) {
                    findViewById(R.id.user_email_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.user_email_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetButtonStyle();
            }
        });

        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                if (mPasswordView != null && mPasswordView.getText() != null
                        && TextUtils.isEmpty(mPasswordView.getText().toString())) {
                    findViewById(R.id.user_psw_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.user_psw_delete_btn).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                resetButtonStyle();
            }
        });

        // All three clear buttons and the register button share onClick, which dispatches on the
        // view id.
        findViewById(R.id.nickName_delete_btn).setOnClickListener(this);
        findViewById(R.id.user_email_delete_btn).setOnClickListener(this);
        findViewById(R.id.user_psw_delete_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.nickName_delete_btn:
                // Clearing the text fires the field's watcher, which hides this button again and
                // restyles the register button.
                mNickNameView.setText("");
                break;
            case R.id.user_email_delete_btn:
                mUserEmailView.setText("");
                break;
            case R.id.user_psw_delete_btn:
                mPasswordView.setText("");
                break;
            case R.id.id_register_btn:
                final String nickName = mNickNameView.getText().toString();
                final String userEmail = mUserEmailView.getText().toString();
                final String password = mPasswordView.getText().toString();
                // Only email and password are validated at this point, with true as the second
                // argument.
                if (LoginManager.checkEmail(userEmail, true) && LoginManager.checkPassword(password, true)) {
                    // The email is saved under the "user_name" key before the request is sent;
                    // apply writes it asynchronously.
                    PrefsManager.getPreferences().edit()
                            .putString("user_name", userEmail)
                            .apply();

                    ActivityRefresher.register(userEmail, password);

                    /**
                     * 注册结果在onLoginFinished中
                     */

                    ToastUtils.show(this, getString(R.string.doing_register));
                    // With the flag set, MainActivity is started at once without waiting for
                    // onLoginFinished, and this screen is not finished here.
                    if (mWillGoMainActivity) {
                        startActivity(new Intent(this, MainActivity.class));
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onLoginFinished(BaseResult result) {
        // In this mode the return value of handleLoginResult is ignored, since the navigation
        // already happened in onClick.
        if (mWillGoMainActivity) {
            LoginManager.handleLoginResult(result, this, true);
        } else if (LoginManager.handleLoginResult(result, this, false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onAuthorizeFailure() {
        LoginManager.handleAuthorizeFailure();
    }
}
