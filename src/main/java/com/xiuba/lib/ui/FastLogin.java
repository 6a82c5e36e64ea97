package com.xiuba.lib.ui;

import android.widget.Button;
import android.widget.EditText;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.LoginResult;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.sdk.request.PostRequest;

/**
 * Logs in with an email and a password from a login form; the form's screen, when it is a
 * LoginListener, hears the answer.
 */
public class FastLogin {
	private final EditText mEmailView;

	public FastLogin(EditText emailView, EditText passwordView, Button loginButton) {
		mEmailView = emailView;
	}

	public void login(String email, String password) {
		LoginManager.login(new PostRequest<LoginResult>(LoginResult.class, ApiConfig.getBaseUrl(), "user/login")
				.addParam("user_name", email).addParam("password", password), mEmailView.getContext(), false);
	}
}
