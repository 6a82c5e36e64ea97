package com.xiuba.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.xiuba.lib.R;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.model.LoginResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.ui.LoginListener;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.StringUtil;

import java.util.regex.Pattern;

/**
 * The user's login state: the checks of what the user types, the logins and their answers.
 */
public final class LoginManager {
	private static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w*([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	private LoginManager() {
	}

	public static boolean isLoggedIn() {
		return UserInfoHolder.getAccessToken() != null;
	}

	public static boolean checkEmail(String email, boolean showToast) {
		return check(email != null && EMAIL.matcher(email).matches(), R.string.email_invalid, showToast);
	}

	/** 6 to 16 characters. */
	public static boolean checkPassword(String password, boolean showToast) {
		return check(password != null && password.length() >= 6 && password.length() <= 16, R.string.password_invalid, showToast);
	}

	/** 2 to 10 characters, not only blanks. */
	public static boolean checkNickName(String nickName, boolean showToast) {
		return check(nickName != null && nickName.trim().length() >= 2 && nickName.length() <= 10, R.string.nick_name_invalid, showToast);
	}

	private static boolean check(boolean valid, int messageId, boolean showToast) {
		if (!valid && showToast) {
			ToastUtils.show(messageId, Toast.LENGTH_SHORT);
		}
		return valid;
	}

	/**
	 * Sends the login: on success caches the access token and then the account, tells
	 * USER_INFO_UPDATE and hands the answer to the listener (the screen, when it is a
	 * LoginListener). A QQ/Sina sign-in that the server refuses goes to onAuthorizeFailure.
	 */
	public static void login(RequestBuilder<LoginResult> request, final Object listener, final boolean authorized) {
		request.execute(new ResultCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult result) {
				CacheUtils.getInstance().put("AccessToken", result.getAccessToken());
				ApiRequest.getUserInfo(result.getAccessToken()).execute(new ResultCallback<UserInfoResult>() {
					@Override
					public void onSuccess(UserInfoResult info) {
						CacheUtils.getInstance().put("UserInfo", info);
						DataCenter.getInstance().notifyDataChanged(DataEvent.USER_INFO_UPDATE, info);
						finished(listener, result);
					}

					@Override
					public void onFailure(UserInfoResult info) {
						CacheUtils.getInstance().remove("AccessToken");
						finished(listener, info);
					}
				});
			}

			@Override
			public void onFailure(LoginResult result) {
				if (!authorized) {
					finished(listener, result);
				} else if (listener instanceof LoginListener) {
					((LoginListener) listener).onAuthorizeFailure();
				} else {
					handleAuthorizeFailure();
				}
			}
		});
	}

	private static void finished(Object listener, BaseResult result) {
		if (listener instanceof LoginListener) {
			((LoginListener) listener).onLoginFinished(result);
		}
	}

	/** Tells the user how the login ended; on success closes the screen if asked. */
	public static boolean handleLoginResult(BaseResult result, Activity activity, boolean finish) {
		LoadingUtils.dismiss();
		if (!result.isSuccess()) {
			String message = result.getMessage();
			if (StringUtil.isEmpty(message)) {
				ToastUtils.show(R.string.login_fail, Toast.LENGTH_SHORT);
			} else {
				ToastUtils.show(message, Toast.LENGTH_SHORT);
			}
			return false;
		}
		ToastUtils.show(R.string.login_success, Toast.LENGTH_SHORT);
		if (finish) {
			activity.finish();
		}
		return true;
	}

	/**
	 * Logs in with what the Sina authorize screen returned (uid and access_token); false when it
	 * returned none.
	 */
	public static boolean handleAuthResult(Intent data, Context context) {
		String uid = data == null ? null : data.getStringExtra("uid");
		String token = data == null ? null : data.getStringExtra("access_token");
		if (StringUtil.isEmpty(uid) || StringUtil.isEmpty(token)) {
			return false;
		}
		login(new PostRequest<LoginResult>(LoginResult.class, ApiConfig.getBaseUrl(), "user/sina_login")
				.addParam("uid", uid).addParam("access_token", token), context, true);
		return true;
	}

	/** A QQ/Sina sign-in the server refused. */
	public static void handleAuthorizeFailure() {
		LoadingUtils.dismiss();
		ToastUtils.show(R.string.login_fail, Toast.LENGTH_SHORT);
	}

	/** Drops the token, the account and what the screens cached for it. */
	public static void logout() {
		for (String key : new String[] {"AccessToken", "UserInfo", "notice_list", "remind_list", "FavStarList", "my_family",
				"day_signed_list_key", "MissionList", "cost_log", "receive_gift_log", "PraisePhotoState"}) {
			CacheUtils.getInstance().remove(key);
		}
		DataCenter.getInstance().notifyDataChanged(DataEvent.USER_INFO_UPDATE);
	}
}
