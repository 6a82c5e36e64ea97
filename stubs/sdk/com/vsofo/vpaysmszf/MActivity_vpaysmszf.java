package com.vsofo.vpaysmszf;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import standin.Billing;

/**
 * Stand-in for the vsofo SMS pay screen: pays the order in d.a().g (its order_id) only when a test
 * made it pay (Billing.payNext), answering status 100; else it answers unpaid (status 101).
 */
public class MActivity_vpaysmszf extends Activity {
	public static final int STATUS_PAID = 100;
	public static final int STATUS_NOT_PAID = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		d settings = d.a();
		boolean paid = Billing.pays(Uri.parse(settings.g).getQueryParameter("order_id"));
		finish();
		settings.a.a(paid ? STATUS_PAID : STATUS_NOT_PAID, paid ? "支付成功" : "短信支付未完成");
	}
}
