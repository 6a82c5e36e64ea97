package com.xiuba.lib.ui;

import com.xiuba.sdk.request.BaseResult;

/**
 * A screen told how a login it started ended: the server's answer, or a QQ/Sina sign-in that
 * the server did not accept.
 */
public interface LoginListener {
	void onLoginFinished(BaseResult result);

	void onAuthorizeFailure();
}
