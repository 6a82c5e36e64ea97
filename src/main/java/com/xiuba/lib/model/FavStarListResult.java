/*
 * The followed stars, each a StarInfo that pairs a User with whether that star is live. getData
 * makes and keeps an empty Data when none was set, and Data's list starts out empty.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stars the logged-in user follows.
 */
public class FavStarListResult extends BaseResult {
	private Data data;

	public Data getData() {
		if (data == null) {
			data = new Data();
		}
		return data;
	}

	public static class Data implements Serializable {
		private List<StarInfo> stars = new ArrayList<StarInfo>();

		public List<StarInfo> getStarInfoList() {
			return stars;
		}
	}

	public static class StarInfo implements Serializable {
		private User user;
		private boolean live;

		/**
		 * Builds an entry from separate values rather than from a server answer. It writes User's
		 * private fields directly, which Java allows between classes nested in one outer class,
		 * since User has no setters.
		 */
		public StarInfo(long id, String nickName, String picUrl, boolean isLive) {
			user = new User();
			user._id = id;
			user.nick_name = nickName;
			user.pic_url = picUrl;
			live = isLive;
		}

		public User getUser() {
			return user;
		}

		public boolean isLive() {
			return live;
		}
	}

	public static class User implements Serializable {
		private long _id;
		private String nick_name;
		private String pic_url;

		public long getId() {
			return _id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getPicUrl() {
			return pic_url;
		}
	}
}
