/*
 * A page of recharges, each with a timestamp as text, a via text and the number of coins.
 */
package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * The user's recharges, newest first.
 */
public class RechargeRecordListResult extends ListResult<RechargeRecordListResult.Data> {

	public static class Data implements Serializable {
		/** Epoch milliseconds, as text. */
		private String timestamp;
		private String via;
		private long coin;

		public String getTimestamp() {
			return timestamp;
		}

		/**
		 * The timestamp and via setters change only this held copy; the coin amount has no setter.
		 */
		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public String getVia() {
			return via;
		}

		public void setVia(String via) {
			this.via = via;
		}

		public long getCoin() {
			return coin;
		}
	}
}
