/*
 * The mounts on sale, each with an id, a name, a picture, a price and a VIP-only flag.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The mounts on sale.
 */
public class MountListResult extends BaseResult {
	private List<MountItem> data;

	public List<MountItem> getDataList() {
		// A missing list gives a new empty list on each call, and that list is never stored, so
		// anything added to it is lost.
		return data == null ? new ArrayList<MountItem>() : data;
	}

	public static class MountItem implements Serializable {
		private long _id;
		private String name;
		private String pic_url;
		private long price;
		private boolean vip;

		public long getId() {
			return _id;
		}

		public String getName() {
			return name;
		}

		public String getPicUrl() {
			return pic_url;
		}

		public long getPrice() {
			return price;
		}

		/** Only VIP users may buy it. */
		public boolean isVipMount() {
			return vip;
		}
	}
}
