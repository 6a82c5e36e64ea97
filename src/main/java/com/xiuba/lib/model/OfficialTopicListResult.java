/*
 * A page of topics, each with an id, a title, the author's nickname, a timestamp and a comment
 * count; the paging and the total come from ListResult.
 */
package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * A page of topics (official ones by label, or a family's).
 */
public class OfficialTopicListResult extends ListResult<OfficialTopicListResult.Data> {

	public static class Data implements Serializable {
		private String _id;
		private String title;
		private String nick_name;
		private long timestamp;
		/**
		 * Only the count is here; the comments themselves come as OfficialCommentResult pages.
		 */
		private int comment_count;

		public String getId() {
			return _id;
		}

		public String getTitle() {
			return title;
		}

		public String getNickName() {
			return nick_name;
		}

		public long getTimeStamp() {
			return timestamp;
		}

		public int getCommentCount() {
			return comment_count;
		}
	}
}
