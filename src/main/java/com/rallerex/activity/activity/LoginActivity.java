/*
 * Runs the sign-in screen: an email/password form, QQ and Sina third-party login, and links to
 * registration and password recovery. onCreate wires every button to one shared click listener,
 * and adds two text watchers that toggle the clear buttons and restyle the login button from the
 * email's format. The mWillGoMainActivity flag, read once from the launching intent, decides
 * whether a successful login opens MainActivity and then closes this screen, or leaves results to
 * flow back through onActivityResult. Third-party and child-screen outcomes arrive through
 * onActivityResult or the QQ listener and are handed to LoginManager, which also receives the
 * LoginListener callbacks.
 */
package com.rallerex.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.KeyboardUtils;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.lib.ui.LoginListener;
import com.xiuba.lib.ui.BaseSlideClosableActivity;
import com.xiuba.lib.ui.FastLogin;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends BaseSlideClosableActivity implements
        LoginListener {

    /**
     * Request codes for child screens; only results under LOGIN_REQUEST_CODE or
     * REGISTER_REQUEST_CODE close this screen, and only on RESULT_OK.
     */
    private static final int LOGIN_REQUEST_CODE = 60;
    private static final int REGISTER_REQUEST_CODE = 61;
    /**
     * Codes for third-party logins; getUserFrom maps QQ (0) to source 2 and Sina (1) to source 3.
     */
    private static final short REQUEST_CODE_QQ_LOGIN = 0x00;
    private static final short REQUEST_CODE_SINA_LOGIN = 0x01;
    /**
     * Intent extra keys; LookForPasswordActivity reads the prefilled address under the same
     * "user_email" key.
     */
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";
    private EditText mUserEmailView;
    private EditText mPasswordView;
    private Button mRegisterButton;
    private Button mLoginButton;
    /**
     * Set in onCreate from the "GoMainActivity" extra; when true, successful logins start
     * MainActivity and finish this screen, and registration is launched without waiting for a
     * result.
     */
    private boolean mWillGoMainActivity = false;
    /**
     * Created in onCreate over the two fields and the login button; the login click hands the
     * credentials to it.
     */
    private FastLogin mFastLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        // Set up the login form.
        mUserEmailView = (EditText) findViewById(R.id.id_user_email);

        // Prefills the last email saved by a login click. The watchers are added afterwards, so
        // this setText does not toggle the clear button, and the check below does it once instead.
        mUserEmailView.setText(PrefsManager.getPreferences().getString("user_name", ""));
        if (!mUserEmailView.getText().toString().equals("")) {
            findViewById(R.id.user_email_delete_btn).setVisibility(View.VISIBLE);
        }

        Intent loginIntent = getIntent();
        if (loginIntent.getBooleanExtra("GoMainActivity", false)) {
            mWillGoMainActivity = true;
        }

        mPasswordView = (EditText) findViewById(R.id.id_user_password);
        mRegisterButton = (Button) findViewById(R.id.id_register_btn);
        mLoginButton = (Button) findViewById(R.id.id_login_btn);

        mUserEmailView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear button is shown only while the field holds text.
                if (mUserEmailView.getText().toString().equals("")) {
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
                // Restyles after every edit, so the button tracks the email's format as the user
                // types.
                resetButtonStyle();
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mPasswordView.getText().toString().equals("")) {
                    findViewById(R.id.user_psw_delete_btn).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.user_psw_delete_btn).setVisibility(
                            View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Password edits also restyle, though the style depends on the email alone.
                resetButtonStyle();
            }
        });
        findViewById(R.id.id_register_btn).setOnClickListener(mClickListener);
        findViewById(R.id.id_login_btn).setOnClickListener(mClickListener);
        findViewById(R.id.user_email_delete_btn).setOnClickListener(
                mClickListener);
        findViewById(R.id.user_psw_delete_btn).setOnClickListener(
                mClickListener);
        findViewById(R.id.id_forget_password).setOnClickListener(
                mClickListener);
        findViewById(R.id.id_qq_login_button).setOnClickListener(
                mClickListener);
        findViewById(R.id.id_sina_login_button).setOnClickListener(
                mClickListener);

        mFastLogin = new FastLogin(mUserEmailView, mPasswordView, mLoginButton);

        // Prepares the loading indicator that the third-party branches and addLoginStatistic later
        // dismiss.
        LoadingUtils.init();
    }

    private void resetButtonStyle() {
        String email = mUserEmailView.getText().toString();
        Pattern pattern = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w*([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher matcher = pattern.matcher(email);
        mLoginButton.setBackgroundResource(matcher.matches() ? R.drawable.xml_purple_btn : R.color.btn_cannot_click);
        // setBackgroundResource can replace the view's padding with the new drawable's padding, so
        // the padding is reset to zero each time.
        mLoginButton.setPadding(0, 0, 0, 0);
    }

    /**
     * One listener shared by every button, dispatching on the clicked view's id.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.user_email_delete_btn:
                    mUserEmailView.setText("");
                    break;
                case R.id.user_psw_delete_btn:
                    mPasswordView.setText("");
                    break;
                case R.id.id_register_btn: {
                    // With the flag set, the flag is passed on to RegisterActivity and no result
                    // is awaited; otherwise the result under REGISTER_REQUEST_CODE lets
                    // onActivityResult close this screen.
                    if (mWillGoMainActivity) {
                        Intent intent = new Intent(LoginActivity.this,
                                RegisterActivity.class);
                        intent.putExtra("GoMainActivity", true);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LoginActivity.this,
                                RegisterActivity.class);
                        startActivityForResult(intent, REGISTER_REQUEST_CODE);
                    }

                }
                break;
                case R.id.id_login_btn: {
                    String email = mUserEmailView.getText().toString();
                    String pwd = mPasswordView.getText().toString();
                    // Nothing happens unless LoginManager.checkPassword accepts the password; the
                    // email is not checked here. On acceptance, the email is saved for the next
                    // prefill and the credentials are stored before the login starts.
                    if (LoginManager.checkPassword(pwd, true)) {
                        PrefsManager.getPreferences().edit().putString("user_name", email).apply();
                        ActivityRefresher.saveCredentials(email, pwd);
                        ToastUtils.show(LoginActivity.this, getString(R.string.doing_login));
                        mFastLogin.login(email, pwd);
                        // MainActivity opens right after the login request is issued, without
                        // waiting for its outcome; finish is posted 1000 ms later on this thread's
                        // looper so the new screen can appear first.
                        if (mWillGoMainActivity) {
                            KeyboardUtils.hideSoftInput(getCurrentFocus());
                            startActivity(new Intent(LoginActivity.this,
                                    MainActivity.class));
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }
                    }
                }
                break;
                case R.id.id_forget_password:
                    // Hands the typed email to the recovery screen and closes this one a second
                    // later.
                    Intent intent = new Intent(LoginActivity.this, LookForPasswordActivity.class);
                    intent.putExtra(USER_EMAIL, mUserEmailView.getText().toString());
                    startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    break;
                case R.id.id_qq_login_button:
                    // Any loading indicator is hidden before handing off to a third-party login.
                    LoadingUtils.dismiss();
                    loginUseQQ();
                    break;
                case R.id.id_sina_login_button:
                    LoadingUtils.dismiss();
                    Intent sinaIntent = new Intent(LoginActivity.this,
                            AuthorizeActivity.class);
                    // Passes the value 2 to AuthorizeActivity under "Authorize_Key"; the outcome
                    // returns to onActivityResult with REQUEST_CODE_SINA_LOGIN.
                    sinaIntent.putExtra("Authorize_Key", 2);
                    startActivityForResult(sinaIntent, REQUEST_CODE_SINA_LOGIN);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Starts a QQ login through the Tencent SDK, logging out any previous session first so each
     * attempt begins signed out. Only onComplete acts: it reads the access token and openid
     * (optString gives an empty string for a missing key) and passes them to ActivityRefresher.
     * With the flag set, it then opens MainActivity and finishes 1000 ms later. Errors and cancels
     * are ignored.
     */
    private void loginUseQQ() {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        tencent.logout(this);
        tencent.login(LoginActivity.this, "all",
                new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        String token = response.optString("access_token");
                        String openId = response.optString("openid");
                        ActivityRefresher.loginWithQQ(LoginActivity.this, openId, token, "YOUR_QQ_APP_ID");
                        if (mWillGoMainActivity) {
                            startActivity(new Intent(LoginActivity.this,
                                    MainActivity.class));
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Routes returning results. Login and register codes close the screen only on RESULT_OK.
     * Otherwise, with the flag set, only the Sina code is processed, opening MainActivity on
     * success. Without the flag, any other code goes to LoginManager.handleAuthResult, with a
     * toast on failure. Every call ends in addLoginStatistic.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == LOGIN_REQUEST_CODE || requestCode == REGISTER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else if (mWillGoMainActivity) {
            if (requestCode == REQUEST_CODE_SINA_LOGIN) {
                if (!LoginManager.handleAuthResult(data, this)) {
                    ToastUtils.show(R.string.login_fail, Toast.LENGTH_SHORT);
                } else {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    ToastUtils.cancel();
                    finish();
                }
            }
        } else {
            if (!LoginManager.handleAuthResult(data, this)) {
                ToastUtils.show(R.string.login_fail, Toast.LENGTH_SHORT);
            }
        }
        // Success here means only that data with extras came back, whatever resultCode was.
        boolean isSuccess = false;
        if (data != null && data.getExtras() != null) {
            isSuccess = true;
        }
        addLoginStatistic(requestCode, isSuccess);
    }

    /**
     * Maps a request code to a source id: 0 (QQ) gives 2, 1 (Sina) gives 3, and any other code,
     * for example 61, keeps the default 1.
     */
    private long getUserFrom(int requestCode) {
        long userFrom = 1;
        switch (requestCode) {
            case REQUEST_CODE_QQ_LOGIN:
                userFrom = 2;
                break;
            case REQUEST_CODE_SINA_LOGIN:
                userFrom = 3;
                break;
            default:
                break;
        }
        return userFrom;
    }

    /**
     * Both outcomes dismiss the loading indicator.
     */
    private void addLoginStatistic(final int requestCode, boolean isSuccess) {
        final long userFrom = getUserFrom(requestCode);
        if (isSuccess) {
            LoadingUtils.dismiss();
        } else {
            LoadingUtils.dismiss();
        }
    }

    /**
     * LoginListener callback; the result is handed to LoginManager.handleLoginResult, and
     * authorization failures below are likewise delegated to LoginManager.
     */
    @Override
    public void onLoginFinished(BaseResult result) {
        LoginManager.handleLoginResult(result, this, true);
    }

    @Override
    public void onAuthorizeFailure() {
        LoginManager.handleAuthorizeFailure();
    }


}
