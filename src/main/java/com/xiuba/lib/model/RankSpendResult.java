package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * A ranked list of users, each with the number it is ranked by (coins spent, beans received).
 */
public class RankSpendResult extends BaseResult {
	private List<Data> data;

	public List<Data> getDataList() {
		return data;
	}

	public static class Data implements Serializable {
		private long _id;
		private String nick_name;
		private String pic_url;
		private Finance finance;
		private long num;

		public long getId() {
			return _id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getPicUrl() {
			return pic_url;
		}

		public Finance getFinance() {
			return finance;
		}

		public long getNum() {
			return num;
		}
	}
}
