package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The wonder gifts of the past days, each with the star that won it and that star's top fan.
 */
public class HistoryWonderGiftResult extends BaseResult {
	private List<WonderGiftResult.Data> data;

	public List<WonderGiftResult.Data> getDataList() {
		return data;
	}

	public static class WonderFan implements Serializable {
		private long _id;
		private String nick_name;
		private String pic_url;
		private long count;
		private Finance finance;

		public long getId() {
			return _id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getPic() {
			return pic_url;
		}

		public long getCount() {
			return count;
		}

		public Finance getFinance() {
			return finance;
		}
	}

	public static class WonderStar extends WonderFan {
		private long bonus;

		public long getBonus() {
			return bonus;
		}
	}
}
