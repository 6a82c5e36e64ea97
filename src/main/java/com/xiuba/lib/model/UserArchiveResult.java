package com.xiuba.lib.model;

import com.xiuba.lib.config.type.VipType;
import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A user's public profile: as others see it, with family, wealth rank and mounts.
 */
public class UserArchiveResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private long _id;
		private String nick_name;
		private String pic_url;
		private int sex;
		private String location;
		private VipType vip;
		private Finance finance;
		private Family family;
		private String rank;
		/** Mount id (as text) to the time it expires. */
		private HashMap<String, Long> cars;

		public long getId() {
			return _id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getPicUrl() {
			return pic_url;
		}

		public int getSex() {
			return sex;
		}

		public String getLocation() {
			return location;
		}

		public VipType getVipType() {
			return vip == null ? VipType.NONE : vip;
		}

		public Finance getFinance() {
			return finance;
		}

		public Family getFamily() {
			return family;
		}

		/** The wealth rank, "-1" when out of the ranked ones. */
		public String getmRank() {
			return rank;
		}

		public HashMap<String, Long> getCars() {
			return cars;
		}
	}
}
