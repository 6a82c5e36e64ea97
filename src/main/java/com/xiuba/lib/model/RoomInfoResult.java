package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * A live room: whether its star is live, the show's id and the star.
 */
public class RoomInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private long _id;
		private boolean live;
		private String live_id;
		private UserInfoResult.Data user;

		public long getId() {
			return _id;
		}

		public boolean isLive() {
			return live;
		}

		public String getLiveId() {
			return live_id;
		}

		public UserInfoResult.Data getUser() {
			return user;
		}
	}
}
