/*
 * Holds a server answer that lists stars' rooms, each Data being one room with its star's id,
 * nickname, cover, live flag and visitor count. getDataList hands out the field itself, so changes
 * to the returned list change this result.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A list of stars' rooms. */
public class RoomListResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private List<Data> data = new ArrayList<Data>();

	public List<Data> getDataList() {
		return data;
	}

	/** One room; its id is its star's id. */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		private long _id;
		private long xy_star_id;
		private String nick_name;
		private String cover_url;
		private boolean is_live;
		private int visitor_count;

		public long getId() {
			return _id;
		}

		public long getXyStarId() {
			return xy_star_id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getCoverUrl() {
			return cover_url;
		}

		public boolean getIsLive() {
			return is_live;
		}

		public int getVisitorCount() {
			return visitor_count;
		}

		/**
		 * The only setter; it changes the count this room reports without sending any request.
		 */
		public void setVisitorCount(int count) {
			visitor_count = count;
		}
	}
}
