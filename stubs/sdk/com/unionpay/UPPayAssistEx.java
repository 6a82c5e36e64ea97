package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.unionpay.uppay.PayActivity;

import standin.Billing;

/**
 * Stand-in for UnionPay's plugin launcher: without the plugin package on the device it answers
 * PLUGIN_NOT_FOUND; else it opens the plugin (a stand-in screen), which answers through
 * onActivityResult with the extra "pay_result".
 */
public final class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	public static final int REQUEST_CODE = 10;

	private UPPayAssistEx() {
	}

	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
		if (!Billing.isInstalled(activity, "com.unionpay.uppay", 0)) {
			return PLUGIN_NOT_FOUND;
		}
		activity.startActivityForResult(new Intent(activity, PayActivity.class).putExtra("tn", orderInfo), REQUEST_CODE);
		return PLUGIN_VALID;
	}

	public static void installUPPayPlugin(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.unionpay.uppay")));
	}
}
