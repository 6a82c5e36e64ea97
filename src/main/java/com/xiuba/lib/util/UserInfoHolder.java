package com.xiuba.lib.util;

import com.xiuba.lib.model.UserInfoResult;

/**
 * The logged-in user's account and access token, as the cache holds them.
 */
public final class UserInfoHolder {
	private UserInfoHolder() {
	}

	public static UserInfoResult getUserInfo() {
		return (UserInfoResult) CacheUtils.getInstance().get("UserInfo");
	}

	public static String getAccessToken() {
		return (String) CacheUtils.getInstance().get("AccessToken");
	}
}
