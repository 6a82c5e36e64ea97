package com.xiuba.lib.request;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.RechargeRecordListResult;
import com.xiuba.lib.model.UserBadgeResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests for the user's account and records.
 */
public final class ApiRequest {
	private ApiRequest() {
	}

	public static RequestBuilder<UserInfoResult> getUserInfo(String accessToken) {
		return new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info").appendPath(accessToken);
	}

	/** One page (counted from 1; 0 is the first too) of the user's recharges. */
	public static RequestBuilder<RechargeRecordListResult> getRechargeRecords(String accessToken, int page, int size) {
		return new RequestBuilder<RechargeRecordListResult>(RechargeRecordListResult.class, ApiConfig.getBaseUrl(), "user/recharge_log")
				.appendPath(accessToken).addParam("page", page).addParam("size", size);
	}

	public static RequestBuilder<UserBadgeResult> getUserBadges(long userId) {
		return new RequestBuilder<UserBadgeResult>(UserBadgeResult.class, ApiConfig.getBaseUrl(), "user/badge").appendPath(userId);
	}
}
