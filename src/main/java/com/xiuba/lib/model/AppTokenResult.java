package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * The token the server gives this installation.
 */
public class AppTokenResult extends BaseResult {
	private String data;

	public String getData() {
		return data;
	}
}
