package com.xiuba.lib.util;

import android.content.Context;

import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.AppTokenResult;
import com.xiuba.lib.model.GiftListResult;
import com.xiuba.lib.model.UserInfoResult;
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
		String accessToken = (String) CacheUtils.getInstance().get("AccessToken");
		if (accessToken != null) {
			new RequestBuilder<UserInfoResult>(UserInfoResult.class, ApiConfig.getBaseUrl(), "user/info")
					.appendPath(accessToken)
					.execute(new CachingCallback<UserInfoResult>("UserInfo"));
		}
	}

	/** Keeps a successful result in the cache under its key. */
	private static final class CachingCallback<T extends com.xiuba.sdk.request.BaseResult> implements ResultCallback<T> {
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
