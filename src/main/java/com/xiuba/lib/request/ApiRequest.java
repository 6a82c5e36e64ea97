/*
 * Builds, without sending, the requests for a user's account, public archive, badges and recharge
 * records, and for praising a photo. Each factory returns a RequestBuilder that the caller runs.
 * Ids and access tokens go into the path; paging goes into query parameters.
 */
package com.xiuba.lib.request;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.RechargeRecordListResult;
import com.xiuba.lib.model.UserArchiveResult;
import com.xiuba.lib.model.UserBadgeResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests for users' accounts, archives, badges and records, and for praising photos.
 */
public final class ApiRequest {
	private ApiRequest() {
	}

	public static RequestBuilder<UserInfoResult> getUserInfo(String accessToken) {
		return new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
				.appendPath(accessToken);
	}

	public static RequestBuilder<UserArchiveResult> getUserArchive(long userId) {
		return new RequestBuilder<UserArchiveResult>(UserArchiveResult.class, ApiConfig.getBaseUrl(), "user/archive")
				.appendPath(userId);
	}

	public static RequestBuilder<UserBadgeResult> getUserBadges(long userId) {
		return new RequestBuilder<UserBadgeResult>(UserBadgeResult.class, ApiConfig.getBaseUrl(), "medal/user")
				.appendPath(userId);
	}

	public static RequestBuilder<BaseResult> praisePhoto(String accessToken, String shortUrl) {
		// The only POST here: the access token and then the photo's short URL are appended to the
		// path in that order.
		return new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "photo/praise")
				.appendPath(accessToken).appendPath(shortUrl);
	}

	/** One page (counted from 1; 0 is the first too) of the user's recharges. */
	public static RequestBuilder<RechargeRecordListResult> getRechargeRecords(String accessToken, int page, int size) {
		// Page and size go as query parameters: page 2 with size 20 asks for the second page of
		// twenty.
		return new RequestBuilder<RechargeRecordListResult>(RechargeRecordListResult.class, ApiConfig.getBaseUrl(), "user/recharge_log")
				.appendPath(accessToken).addParam("page", page).addParam("size", size);
	}
}
