package com.alipay.android.app;

import android.content.Context;

import standin.Billing;

/**
 * Stand-in for the Alipay app, which pays a signed order and answers a result string. It answers
 * unpaid (resultStatus 6001) unless a test made it pay (Billing.payNext).
 */
public final class AlipayApp {
	private AlipayApp() {
	}

	public static String pay(Context context, String orderInfo) {
		String orderId = orderInfo.replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1");
		if (Billing.pays(orderId)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
