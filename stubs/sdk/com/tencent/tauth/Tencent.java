package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for Tencent's QQ connect SDK: no QQ service is reached here, so login() completes at
 * once, as a user who agreed, with the device's QQ openid and a new access token, which the
 * stand-in server accepts. A share to QQ or QZone completes at once too, as a user who sent it, unless
 * a test made the next one fail (failNextShare).
 */
public class Tencent {
	/** The one QQ user of this device. */
	private static final String OPEN_ID = "QQ00000000000000000000000000001";

	private static Integer sNextShareError;
	private static Bundle sLastShare;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", OPEN_ID);
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			response.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		reportShare(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportShare(params, listener);
	}

	private static void reportShare(Bundle params, final IUiListener listener) {
		final Integer error = sNextShareError;
		sNextShareError = null;
		sLastShare = params;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onComplete(new JSONObject());
				} else {
					listener.onError(new UiError(error, "分享失败", null));
				}
			}
		});
	}

	/** A test's call: the next share fails with this error code. */
	public static void failNextShare(int errorCode) {
		sNextShareError = errorCode;
	}

	/** What the last share sent. */
	public static Bundle getLastShare() {
		return sLastShare;
	}
}
