package com.xiuba.lib.request;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests for the user's own data.
 */
public final class ApiRequest {
	private ApiRequest() {
	}

	public static RequestBuilder<UserInfoResult> getUserInfo(String accessToken) {
		return new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
				.appendPath(accessToken);
	}
}
