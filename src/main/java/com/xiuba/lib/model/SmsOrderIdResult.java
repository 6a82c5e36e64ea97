package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * An SMS pay order: the order URL handed to the SMS pay screen.
 */
public class SmsOrderIdResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
