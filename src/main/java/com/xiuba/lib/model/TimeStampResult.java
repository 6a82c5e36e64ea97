package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * The server's time, in seconds written in hex.
 */
public class TimeStampResult extends BaseResult {
	private String data;

	public String getData() {
		return data;
	}
}
