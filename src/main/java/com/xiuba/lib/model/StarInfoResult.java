package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * A star (with the beans that make the star's level) and the star's room settings.
 */
public class StarInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private UserInfoResult.Data user;
		private Room room;

		public UserInfoResult.Data getUser() {
			return user;
		}

		public Room getRoom() {
			return room;
		}
	}

	public static class Room implements Serializable {
		/** What a fan's nickname in this room starts with. */
		private String nick_format;
		private long song_price;

		public String getNickFormat() {
			return nick_format;
		}

		public long getSongPrice() {
			return song_price;
		}
	}
}
