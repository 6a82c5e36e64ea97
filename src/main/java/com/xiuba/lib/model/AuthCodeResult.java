package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * The auth code the server issues to the user.
 */
public class AuthCodeResult extends BaseResult {
	private String data;

	public String getData() {
		return data;
	}
}
