/*
 * One topic under data, with its author's id, nickname, picture and Finance, a timestamp, and the
 * official account ids as text.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * A topic with its author, and the ids of the official accounts.
 */
public class OfficialTopicInfoResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private String _id;
		private String title;
		private String content;
		/**
		 * The author's id is a long while official_ids holds text, so comparing the two needs a
		 * conversion such as String.valueOf(user_id).
		 */
		private long user_id;
		private String nick_name;
		private String pic;
		private Finance finance;
		private long timestamp;
		/**
		 * This list has no default, so it is null when unset; getOfficialIds returns it unchecked.
		 */
		private List<String> official_ids;

		public String getId() {
			return _id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public long getUserId() {
			return user_id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getPic() {
			return pic;
		}

		public Finance getFinance() {
			return finance;
		}

		public long getTimeStamp() {
			return timestamp;
		}

		public List<String> getOfficialIds() {
			return official_ids;
		}
	}
}
