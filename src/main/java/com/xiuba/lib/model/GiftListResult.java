/*
 * The gifts that can be sent, as a plain list under data, each with an id, a name and a picture
 * URL. RankGiftStarResult reuses Gift for its entries.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The gifts that can be sent in a live room.
 */
public class GiftListResult extends BaseResult {
	private List<Gift> data;

	public List<Gift> getDataList() {
		return data;
	}

	public static class Gift implements Serializable {
		private long _id;
		private String name;
		private String pic_url;

		public long getId() {
			return _id;
		}

		public String getName() {
			return name;
		}

		public String getPicUrl() {
			return pic_url;
		}
	}
}
