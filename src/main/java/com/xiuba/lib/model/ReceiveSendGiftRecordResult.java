/*
 * A page of gift records. Each record holds a timestamp and a Session, and the Session holds the
 * sender's nickname and a GiftData with the count, gift name, coin price and star name.
 */
package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * Gifts sent or received, newest first.
 */
public class ReceiveSendGiftRecordResult extends ListResult<ReceiveSendGiftRecordResult.Data> {

	public static class Data implements Serializable {
		private long timestamp;
		/**
		 * The details sit two levels down, at getSession().getGiftData(). Either level is null
		 * when unset, so check both before reading.
		 */
		private Session session;

		public long getTimeStamp() {
			return timestamp;
		}

		public Session getSession() {
			return session;
		}
	}

	/** Who sent the gift, and what. */
	public static class Session implements Serializable {
		private String nick_name;
		private GiftData gift_data;

		public String getNickName() {
			return nick_name;
		}

		public GiftData getGiftData() {
			return gift_data;
		}
	}

	public static class GiftData implements Serializable {
		private int count;
		private String gift_name;
		private long coin_price;
		private String star_name;

		public int getCount() {
			return count;
		}

		public String getGiftName() {
			return gift_name;
		}

		public long getCoinPrice() {
			return coin_price;
		}

		public String getStarName() {
			return star_name;
		}
	}
}
