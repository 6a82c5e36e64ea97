package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * The logged-in user's account.
 */
public class UserInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements java.io.Serializable {
		private long _id;
		private String nick_name;

		public long getId() {
			return _id;
		}

		public String getNickName() {
			return nick_name;
		}
	}
}
