package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * A page of a topic's comments.
 */
public class OfficialCommentResult extends ListResult<OfficialCommentResult.Data> {

	public static class Data implements Serializable {
		private String _id;
		private String nick_name;
		private String content;
		private String reply_to;
		private long timestamp;

		public String getId() {
			return _id;
		}

		public String getNickName() {
			return nick_name;
		}

		public String getContent() {
			return content;
		}

		/** The nickname of the comment this one replies to, or null. */
		public String getReplyTo() {
			return reply_to;
		}

		public long getTimeStamp() {
			return timestamp;
		}
	}
}
