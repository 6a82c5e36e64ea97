/*
 * Carries a room's sofa answer as two lists: the sofas, each naming its holder by user id, and the
 * users, holding the holders' profiles. Sofa.getUserId and User.getId carry the same kind of id,
 * so a seat's holder is found by matching them.
 */
package com.xiuba.lib.model;

import com.xiuba.lib.config.type.VipType;
import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * A room's taken sofa seats and the users sitting on them.
 */
public class SofaListResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private List<Sofa> sofas;
		private List<User> users;

		public List<Sofa> getSofaList() {
			return sofas;
		}

		public List<User> getUserList() {
			return users;
		}

		/** A seat (1 to 4), who holds it and what the next grab costs at least. */
		public static class Sofa implements Serializable {
			private int _id;
			private long user_id;
			private long base_coin_spend;

			public int getId() {
				return _id;
			}

			public long getUserId() {
				return user_id;
			}

			public long getBaseCoinSpend() {
				return base_coin_spend;
			}
		}

		public static class User implements Serializable {
			private long _id;
			private String nick_name;
			private String pic_url;
			private Finance finance;
			private VipType vip;

			public long getId() {
				return _id;
			}

			public String getNickName() {
				return nick_name;
			}

			public String getPic() {
				return pic_url;
			}

			public Finance getFinance() {
				return finance;
			}

			public VipType getVipType() {
				// A vip missing from the answer reads as VipType.NONE, so this getter never
				// returns null.
				return vip == null ? VipType.NONE : vip;
			}
		}
	}
}
