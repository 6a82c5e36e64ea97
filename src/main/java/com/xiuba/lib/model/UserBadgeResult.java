package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's badges: the ones awarded, with their end, and the others, with what they still need.
 */
public class UserBadgeResult extends BaseResult {
	private List<Data> data;

	public List<Data> getDataList() {
		return data == null ? new ArrayList<Data>() : data;
	}

	public static class Data implements Serializable {
		private boolean award;
		private String pic_url;
		private String small_pic;
		private String grey_pic;
		private String name;
		private String desc;
		private String medal_type;
		private long expire;
		private String expiry_day;
		private String sum_cost;
		private String coins;

		public boolean ismAward() {
			return award;
		}

		public String getmPicUrl() {
			return pic_url;
		}

		public String getmSmallPic() {
			return small_pic;
		}

		public String getmGreyPic() {
			return grey_pic;
		}

		public String getmName() {
			return name;
		}

		public String getmDesc() {
			return desc;
		}

		/** "1" bought with coins, "2" given; other kinds show no terms. */
		public String getmMedalType() {
			return medal_type;
		}

		/** When the award ends, in ms. */
		public long getmExpire() {
			return expire;
		}

		public String getmExpiryDay() {
			return expiry_day;
		}

		public String getmSumCost() {
			return sum_cost;
		}

		public String getmCoins() {
			return coins;
		}
	}
}
