package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * The answer to a login or a registration: the user's access token.
 */
public class LoginResult extends BaseResult {
	private String data;

	public String getAccessToken() {
		return data;
	}
}
