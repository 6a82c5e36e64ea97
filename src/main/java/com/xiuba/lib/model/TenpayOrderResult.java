package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * A Tenpay order: the token and the merchant (bargainor) id that the Tenpay service pays.
 */
public class TenpayOrderResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private String token_id;
		private String bargainor_id;

		public String getTokenId() {
			return token_id;
		}

		public String getBargainorId() {
			return bargainor_id;
		}
	}
}
