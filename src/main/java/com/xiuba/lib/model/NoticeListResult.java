/*
 * Pages of system notices, each a MessageData plus a title. The id and the read flag are
 * MessageData's protected fields.
 */
package com.xiuba.lib.model;

/**
 * The user's system notices.
 */
public class NoticeListResult extends ListResult<NoticeListResult.Data> {

	public static class Data extends MessageData {
		private String title;

		public String getNoticeId() {
			return _id;
		}

		public String getTitle() {
			return title;
		}

		public void markReaded() {
			read = true;
		}
	}
}
