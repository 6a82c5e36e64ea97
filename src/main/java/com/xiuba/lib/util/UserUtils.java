package com.xiuba.lib.util;

import com.xiuba.lib.model.UserInfoResult;

/**
 * The logged-in user.
 */
public final class UserUtils {
	private UserUtils() {
	}

	/** The user's id as text, null when no one is logged in. */
	public static String getUserId() {
		UserInfoResult info = UserInfoHolder.getUserInfo();
		return info == null || info.getData() == null ? null : String.valueOf(info.getData().getId());
	}
}
