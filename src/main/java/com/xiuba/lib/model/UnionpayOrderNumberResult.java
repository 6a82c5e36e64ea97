package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

/**
 * A UnionPay order: its number, handed to the UnionPay plugin.
 */
public class UnionpayOrderNumberResult extends BaseResult {
	private String data;

	public String getOrderId() {
		return data;
	}
}
