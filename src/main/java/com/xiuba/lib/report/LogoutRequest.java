package com.xiuba.lib.report;

import android.content.Context;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.util.UserInfoHolder;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Tells the server that the user leaves (type "logout"), with the session that ends.
 */
public class LogoutRequest {

	public void send(Context context, int userId, String type, String extra) {
		new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/" + type)
				.appendPath(UserInfoHolder.getAccessToken())
				.addParam("uid", userId)
				.addParam("extra", extra)
				.execute(null);
	}
}
