package com.xiuba.lib.model;

/**
 * The messages of a live room's channel that the room's views read.
 */
public final class Message {
	private Message() {
	}

	/** A broadcast sent to the room. */
	public static class BroadcastModel {
		private String nick_name;
		private String content;

		public String getNickName() {
			return nick_name;
		}

		public String getContent() {
			return content;
		}
	}

	/** A gift sent to the room's star. */
	public static class SendGiftModel {
		private Data data;

		public Data getData() {
			return data;
		}

		public static class Data {
			private UserInfoResult.Data from;
			private Gift gift;

			public UserInfoResult.Data getFrom() {
				return from;
			}

			public Gift getGift() {
				return gift;
			}
		}

		public static class Gift {
			private long _id;
			private int count;

			public long getId() {
				return _id;
			}

			public int getCount() {
				return count;
			}
		}
	}
}
