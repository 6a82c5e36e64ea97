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

	/** The logged-in user's id as text, or null. */
	public static String getUserId() {
		UserInfoResult info = getUserInfo();
		return info == null || info.getData() == null ? null : String.valueOf(info.getData().getId());
	}

	/** Whether the cached balance covers the price. */
	public static boolean hasEnoughCoin(long price) {
		UserInfoResult info = getUserInfo();
		return info != null && info.getData().getFinance() != null && info.getData().getFinance().getCoinCount() >= price;
	}
}
