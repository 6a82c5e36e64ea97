package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * A family (only what my zone reads).
 */
public class FamilyInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private long _id;
		private String family_name;
		private String family_notice;
		private String badge_name;
		private Leader big_leader;
		private long timestamp;
		private int rank_support;
		private int rank_cost;
		private int rank_count;
		private int star_count;
		private int member_count;

		public long getId() {
			return _id;
		}

		public String getFamilyName() {
			return family_name;
		}

		public String getFamilyNotice() {
			return family_notice;
		}

		public String getBadgeName() {
			return badge_name;
		}

		public Leader getBigLeader() {
			return big_leader;
		}

		public long getTimeStamp() {
			return timestamp;
		}

		public int getRankSupport() {
			return rank_support;
		}

		public int getRankCost() {
			return rank_cost;
		}

		public int getRankCount() {
			return rank_count;
		}

		public int getStarCount() {
			return star_count;
		}

		public int getMemberCount() {
			return member_count;
		}
	}

	public static class Leader implements Serializable {
		private String nick_name;

		public String getNickName() {
			return nick_name;
		}
	}
}
