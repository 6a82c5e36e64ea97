package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * A live room: its star's account. (Minimal here: the live room issue loads it.)
 */
public class RoomInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private UserInfoResult.Data user;

		public UserInfoResult.Data getUser() {
			return user;
		}
	}
}
