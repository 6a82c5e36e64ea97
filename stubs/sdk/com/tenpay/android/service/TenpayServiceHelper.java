package com.tenpay.android.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import standin.Billing;

/**
 * Stand-in for Tenpay's service helper: the service counts as installed when its package is on the
 * device; a payment answers unpaid unless a test made it pay (Billing.payNext).
 */
public class TenpayServiceHelper {
	private final Context mContext;

	public TenpayServiceHelper(Context context) {
		mContext = context;
	}

	public boolean isTenpayServiceInstalled(int minVersion) {
		return Billing.isInstalled(mContext, "com.tenpay.android.service", minVersion);
	}

	public void installTenpayService(DialogInterface.OnCancelListener listener, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/** Answers {"statusCode","info","result"} to the handler as message what. */
	public void pay(Map<String, String> orderInfo, Handler handler, int what) {
		boolean paid = Billing.pays(orderInfo.get("token_id"));
		JSONObject result = new JSONObject();
		try {
			result.put("statusCode", paid ? "0" : "66200001");
			result.put("info", paid ? "支付成功" : "支付未完成");
			result.put("result", paid ? orderInfo.get("token_id") : "");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.obtainMessage(what, result.toString()).sendToTarget();
	}
}
