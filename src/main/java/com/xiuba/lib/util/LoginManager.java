package com.xiuba.lib.util;

/**
 * The user's login state.
 */
public final class LoginManager {
	private LoginManager() {
	}

	public static boolean isLoggedIn() {
		return UserInfoHolder.getAccessToken() != null;
	}

	/** Forgets the login: the access token and the account. */
	public static void logout() {
		CacheUtils.getInstance().remove("AccessToken");
		CacheUtils.getInstance().remove("UserInfo");
	}
}
