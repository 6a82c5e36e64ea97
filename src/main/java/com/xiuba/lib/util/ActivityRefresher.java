package com.xiuba.lib.util;

import android.content.Context;

import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.AppTokenResult;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.model.GiftListResult;
import com.xiuba.lib.model.LoginResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.PostRequest;
import com.xiuba.sdk.request.RequestBuilder;
import com.xiuba.sdk.util.params.CommonParams;

/**
 * Loads the data that the screens share from the server into the cache.
 */
public final class ActivityRefresher {
	private ActivityRefresher() {
	}

	/** Drops the server data kept from an earlier run, so that it is loaded anew. */
	public static void clearConfig() {
		CacheUtils.getInstance().remove("AppToken");
		CacheUtils.getInstance().remove("GiftList");
	}

	/** The video player is a stand-in that needs no setup (see README). */
	public static void initVideo() {
	}

	/** The audio player is a stand-in that needs no setup (see README). */
	public static void initAudio() {
	}

	public static void initGoodsList() {
		new RequestBuilder<GiftListResult>(GiftListResult.class, ApiConfig.getBaseUrl(), "show/gift_list")
				.execute(new CachingCallback<GiftListResult>("GiftList"));
	}

	public static void requestAppToken(Context context) {
		new RequestBuilder<AppTokenResult>(AppTokenResult.class, ApiConfig.getBaseUrl(), "app/token")
				.addParam("package", context.getPackageName())
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<AppTokenResult>() {
					@Override
					public void onSuccess(AppTokenResult result) {
						CacheUtils.getInstance().put("AppToken", result.getData());
					}

					@Override
					public void onFailure(AppTokenResult result) {
					}
				});
	}

	/** Loads the logged-in user's account, with its rights, ahead of the screens that need it. */
	public static void prefetchUserAcl() {
		String accessToken = UserInfoHolder.getAccessToken();
		if (accessToken != null) {
			new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
					.appendPath(accessToken)
					.execute(new CachingCallback<UserInfoResult>("UserInfo"));
		}
	}

	/** Reloads the logged-in user's account into the cache, then tells USER_INFO_UPDATE; part 6 also reloads the user's family. */
	public static void refresh(Context context, boolean... parts) {
		if (parts.length > 5 && parts[5]) {
			FamilyUtils.refreshMyFamily();
		}
		String accessToken = UserInfoHolder.getAccessToken();
		if (accessToken != null) {
			new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
					.appendPath(accessToken)
					.execute(new ResultCallback<UserInfoResult>() {
						@Override
						public void onSuccess(UserInfoResult result) {
							CacheUtils.getInstance().put("UserInfo", result);
							DataCenter.getInstance().notifyDataChanged(DataEvent.USER_INFO_UPDATE, result);
						}

						@Override
						public void onFailure(UserInfoResult result) {
						}
					});
		}
	}

	/** Saves the user's edited profile on the server; tells UPLOAD_USER_INFO_SUCCESS or _FAIL with the modify code. */
	public static void uploadUserInfo(final UserInfoResult info, final int modifyCode) {
		UserInfoResult.Data data = info.getData();
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/edit")
				.appendPath(String.valueOf(UserInfoHolder.getAccessToken()))
				.addParam("nick_name", data.getNickName())
				.addParam("sex", data.getSex())
				.addParam("constellation", data.getConstellation())
				.addParam("location", data.getLocation())
				.addParam("pic_url", data.getPicUrl())
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						CacheUtils.getInstance().put("UserInfo", info);
						DataCenter.getInstance().notifyDataChanged(DataEvent.UPLOAD_USER_INFO_SUCCESS, modifyCode);
					}

					@Override
					public void onFailure(BaseResult result) {
						DataCenter.getInstance().notifyDataChanged(DataEvent.UPLOAD_USER_INFO_FAIL, modifyCode);
					}
				});
	}

	/** Creates the account and logs it in; the screen on top hears the answer (LoginManager.login). */
	public static void register(String email, String password) {
		LoginManager.login(new PostRequest<LoginResult>(LoginResult.class, ApiConfig.getBaseUrl(), "user/register")
				.addParam("email", email).addParam("password", password), ActivityStack.getInstance().getCurrentActivity(), false);
	}

	/** Remembers who logged in last, to fill the login form next time; the password is not kept. */
	public static void saveCredentials(String email, String password) {
		PrefsManager.getPreferences().edit().putString("user_name", email).apply();
	}

	/** Logs in with what QQ's sign-in gave; the context hears the answer if it is a LoginListener. */
	public static void loginWithQQ(Context context, String openId, String accessToken, String appId) {
		LoginManager.login(new PostRequest<LoginResult>(LoginResult.class, ApiConfig.getBaseUrl(), "user/qq_login")
				.addParam("openid", openId).addParam("access_token", accessToken).addParam("app_id", appId), context, true);
	}

	/** Keeps a successful result in the cache under its key. */
	private static final class CachingCallback<T extends BaseResult> implements ResultCallback<T> {
		private final String mKey;

		CachingCallback(String key) {
			mKey = key;
		}

		@Override
		public void onSuccess(T result) {
			CacheUtils.getInstance().put(mKey, result);
		}

		@Override
		public void onFailure(T result) {
		}
	}
}
