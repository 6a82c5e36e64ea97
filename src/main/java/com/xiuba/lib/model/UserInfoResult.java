/*
 * Holds the answer to the user-info request, whose Data is the account: its profile, VIP state,
 * finance and whether the user is a star. The setters change the held account in place, without a
 * new request. The same Data type also serves as the user inside RoomInfoResult and
 * StarInfoResult.
 */
package com.xiuba.lib.model;

import com.xiuba.lib.config.type.PrivilegeType;
import com.xiuba.lib.config.type.VipType;
import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * The logged-in user's account.
 */
public class UserInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private long _id;
		private String email;
		private String nick_name;
		private String pic_url;
		private int sex;
		private int constellation;
		private String location;
		private VipType vip;
		private long vip_expires;
		private boolean vip_hiding;
		private Finance finance;
		private boolean star;
		/** The wealth rank, "-1" beyond the first ten thousand. */
		private String rank;

		public long getId() {
			return _id;
		}

		public String getEmailAddress() {
			return email;
		}

		public String getNickName() {
			return nick_name;
		}

		public void setNickName(String nickName) {
			nick_name = nickName;
		}

		public String getPicUrl() {
			return pic_url;
		}

		public void setPicUrl(String picUrl) {
			pic_url = picUrl;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public int getConstellation() {
			return constellation;
		}

		public void setConstellation(int constellation) {
			this.constellation = constellation;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public PrivilegeType getPrivType() {
			// The star flag picks one of two privilege types. A user who is not a star, or whose
			// answer lacks the flag (a boolean defaults to false), gets USER.
			return star ? PrivilegeType.STAR : PrivilegeType.USER;
		}

		public String getmRank() {
			return rank;
		}

		public VipType getVipType() {
			// A null vip, as when the answer omits it, reads as VipType.NONE. Calling
			// setVipType(null) also reads back as NONE.
			return vip == null ? VipType.NONE : vip;
		}

		public void setVipType(VipType vipType) {
			vip = vipType;
		}

		/** When the VIP ends, in ms. */
		public long getVipExpires() {
			return vip_expires;
		}

		public boolean isVipHiding() {
			return vip_hiding;
		}

		public Finance getFinance() {
			return finance;
		}

		public void setFinance(Finance finance) {
			this.finance = finance;
		}
	}
}
