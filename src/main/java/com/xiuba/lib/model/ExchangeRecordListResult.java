package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * The user's exchanges of beans for coins, newest first.
 */
public class ExchangeRecordListResult extends ListResult<ExchangeRecordListResult.Data> {

	public static class Data implements Serializable {
		/** Epoch milliseconds, as text. */
		private String timestamp;
		private long coin;

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}

		public long getmCoin() {
			return coin;
		}
	}
}
