/*
 * Holds one family's record under data, in the Data form that FamilyListResult also uses for its
 * pages. Data names the family and its leaders (an id, a big leader and a list of
 * FamilyMemberData), and carries its counts, a timestamp and three rank numbers. It is
 * Serializable, and only the picture, notice and topic count can be changed after it is read.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * A family (the user's own one is cached as "my_family").
 */
public class FamilyInfoResult extends BaseResult {
	private Data data;

	/**
	 * Returned as is, so it is null when no data was set; nothing here makes an empty one.
	 */
	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private long _id;
		private String family_name;
		private String badge_name;
		private String family_pic;
		private String family_notice;
		private long leader_id;
		private FamilyMemberData big_leader;
		/**
		 * This list has no default, so it is null when unset; check it before looping.
		 */
		private List<FamilyMemberData> leaders;
		private int member_count;
		private int star_count;
		private int topic_count;
		private long timestamp;
		private int rank_support;
		private int rank_cost;
		private int rank_count;

		public long getId() {
			return _id;
		}

		public String getFamilyName() {
			return family_name;
		}

		public String getBadgeName() {
			return badge_name;
		}

		public String getFamilyPic() {
			return family_pic;
		}

		/**
		 * Changes only this held copy; nothing here sends the change to the server.
		 */
		public void setFamilyPic(String familyPic) {
			family_pic = familyPic;
		}

		public String getFamilyNotice() {
			return family_notice;
		}

		public void setFamilyNotice(String familyNotice) {
			family_notice = familyNotice;
		}

		public long getLeaderId() {
			return leader_id;
		}

		public FamilyMemberData getBigLeader() {
			return big_leader;
		}

		public List<FamilyMemberData> getLeaders() {
			return leaders;
		}

		public int getMemberCount() {
			return member_count;
		}

		public int getStarCount() {
			return star_count;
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

		public int getTopicCount() {
			return topic_count;
		}

		public void setTopicCount(int topicCount) {
			topic_count = topicCount;
		}
	}
}
