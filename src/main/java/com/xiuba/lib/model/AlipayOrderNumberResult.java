package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * An Alipay order: the order string the server signed, handed to the Alipay app.
 */
public class AlipayOrderNumberResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private String order_info;

		public String getOrderInfo() {
			return order_info;
		}
	}
}
