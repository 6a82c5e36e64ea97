package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * A submitted phone-card order: its id, then polled with pay/trade_query.
 */
public class YeepayResult extends BaseResult {
	private String data;

	public String getOrderId() {
		return data;
	}
}
