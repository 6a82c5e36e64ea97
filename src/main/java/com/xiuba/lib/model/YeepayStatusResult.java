package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * A phone-card order's state: no callback while the card is being settled, else the card status.
 */
public class YeepayStatusResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private Callback callback;

		public Callback getCallback() {
			return callback;
		}
	}

	public static class Callback implements Serializable {
		private String card_status;

		public String getCardStatus() {
			return card_status;
		}
	}
}
