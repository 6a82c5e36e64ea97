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
}
