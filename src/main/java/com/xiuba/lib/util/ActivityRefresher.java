package com.xiuba.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.xiuba.lib.R;
import com.xiuba.lib.api.MyMountApi;
import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.AppTokenResult;
import com.xiuba.lib.ActivityStack;
import com.xiuba.lib.model.FavStarListResult;
import com.xiuba.lib.model.GiftListResult;
import com.xiuba.lib.model.LoginResult;
import com.xiuba.lib.model.MissionListResult;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.PropertiesResult;
import com.xiuba.lib.model.SignListResult;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.request.ApiRequest;
import com.xiuba.lib.ui.BonusDrawListener;
import com.xiuba.lib.ui.FavStarListener;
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

	/** Loads the goods, gifts ("GiftList") and mounts ("MountMall"), and the server's properties ("properties_list") into the cache. */
	public static void initGoodsList() {
		new RequestBuilder<GiftListResult>(GiftListResult.class, ApiConfig.getBaseUrl(), "show/gift_list")
				.execute(new CachingCallback<GiftListResult>("GiftList"));
		MyMountApi.getMountList().execute(new CachingCallback<MountListResult>("MountMall"));
		new RequestBuilder<PropertiesResult>(PropertiesResult.class, ApiConfig.getBaseUrl(), "show/properties")
				.execute(new ResultCallback<PropertiesResult>() {
					@Override
					public void onSuccess(PropertiesResult result) {
						CacheUtils.getInstance().put("properties_list", result.getData());
					}

					@Override
					public void onFailure(PropertiesResult result) {
					}
				});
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
			ApiRequest.getUserInfo(accessToken).execute(new CachingCallback<UserInfoResult>("UserInfo"));
		}
	}

	/**
	 * Reloads the logged-in user's account into the cache, then tells USER_INFO_UPDATE; part 6 also
	 * reloads the user's family; called without parts it also reloads the missions.
	 */
	public static void refresh(Context context, boolean... parts) {
		if (parts.length > 5 && parts[5]) {
			FamilyUtils.refreshMyFamily();
		}
		String accessToken = UserInfoHolder.getAccessToken();
		if (accessToken != null && parts.length == 0) {
			requestMissions(accessToken);
		}
		if (accessToken != null) {
			ApiRequest.getUserInfo(accessToken).execute(new ResultCallback<UserInfoResult>() {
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

	/** Loads the missions into the cache ("MissionList"), then tells MISSION_CHANGE, or REQUEST_MISSION_FAIL. */
	private static void requestMissions(String accessToken) {
		new RequestBuilder<MissionListResult>(MissionListResult.class, ApiConfig.getBaseUrl(), "mission/list")
				.appendPath(accessToken)
				.execute(new ResultCallback<MissionListResult>() {
					@Override
					public void onSuccess(MissionListResult result) {
						CacheUtils.getInstance().put("MissionList", result);
						DataCenter.getInstance().notifyDataChanged(DataEvent.MISSION_CHANGE, result);
					}

					@Override
					public void onFailure(MissionListResult result) {
						DataCenter.getInstance().notifyDataChanged(DataEvent.REQUEST_MISSION_FAIL);
					}
				});
	}

	/**
	 * Completes the mission (or today's sign-in, "sign_daily") with the auth code: the server pays
	 * its coins, the account is reloaded and a host that is a BonusDrawListener hears it. A
	 * failure closes the progress and says why.
	 */
	public static void completeMission(String missionId, String authCode, final Activity activity) {
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "mission/complete")
				.appendPath(UserInfoHolder.getAccessToken()).appendPath(missionId)
				.addParam("auth_code", authCode)
				.addParam("qd", CommonParams.getParams().get("f"))
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						refresh(activity, true);
						if (activity instanceof BonusDrawListener) {
							((BonusDrawListener) activity).onDrawBonusSuccess();
						}
					}

					@Override
					public void onFailure(BaseResult result) {
						ToastUtils.dismissProgress();
						ToastUtils.show(result.getCode() == 30419 ? R.string.auth_code_error : R.string.mission_complete_fail,
								Toast.LENGTH_SHORT);
					}
				});
	}

	/** Loads this month's sign-ins into the cache ("day_signed_list_key"), then tells DAILY_SIGN_LIST_RESULT. */
	public static void requestSignList(String accessToken) {
		new RequestBuilder<SignListResult>(SignListResult.class, ApiConfig.getBaseUrl(), "sign/list")
				.appendPath(accessToken)
				.execute(new ResultCallback<SignListResult>() {
					@Override
					public void onSuccess(SignListResult result) {
						CacheUtils.getInstance().put("day_signed_list_key", result);
						DataCenter.getInstance().notifyDataChanged(DataEvent.DAILY_SIGN_LIST_RESULT, result);
					}

					@Override
					public void onFailure(SignListResult result) {
					}
				});
	}

	/** Saves the user's edited profile on the server; tells UPLOAD_USER_INFO_SUCCESS or _FAIL with the modify code. */
	public static void uploadUserInfo(final UserInfoResult info, final int modifyCode) {
		UserInfoResult.Data data = info.getData();
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/edit")
				.appendPath(UserInfoHolder.getAccessToken())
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

	/** Loads the stars the user follows into the cache ("FavStarList"); tells REQUEST_FAV_STAR_SUCCESS or _FAILED. */
	public static void requestFavStars(Context context) {
		new RequestBuilder<FavStarListResult>(FavStarListResult.class, ApiConfig.getBaseUrl(), "user/following")
				.appendPath(UserInfoHolder.getAccessToken())
				.execute(new ResultCallback<FavStarListResult>() {
					@Override
					public void onSuccess(FavStarListResult result) {
						CacheUtils.getInstance().put("FavStarList", result);
						DataCenter.getInstance().notifyDataChanged(DataEvent.REQUEST_FAV_STAR_SUCCESS);
					}

					@Override
					public void onFailure(FavStarListResult result) {
						DataCenter.getInstance().notifyDataChanged(DataEvent.REQUEST_FAV_STAR_FAILED);
					}
				});
	}

	/**
	 * Follows the star on the server and adds it to the cached list (ADD_FOLLOWING_SUCCESS); a host
	 * that is a FavStarListener hears how it ended.
	 */
	public static void followStar(final long starId, final String nickName, final String picUrl, String coverUrl,
			final boolean isLive, final Activity host) {
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/follow")
				.appendPath(UserInfoHolder.getAccessToken()).appendPath(starId)
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						favStars().getData().getStarInfoList().add(new FavStarListResult.StarInfo(starId, nickName, picUrl, isLive));
						DataCenter.getInstance().notifyDataChanged(DataEvent.ADD_FOLLOWING_SUCCESS, starId);
						tellFavStarsChanged(host, true, true, starId);
					}

					@Override
					public void onFailure(BaseResult result) {
						tellFavStarsChanged(host, false, false, starId);
					}
				});
	}

	/** Unfollows the star on the server and drops it from the cached list (DEL_FAVORITE_STAR). */
	public static void unfollowStar(final long starId, final Activity host) {
		new PostRequest<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "user/unfollow")
				.appendPath(UserInfoHolder.getAccessToken()).appendPath(starId)
				.execute(new ResultCallback<BaseResult>() {
					@Override
					public void onSuccess(BaseResult result) {
						java.util.Iterator<FavStarListResult.StarInfo> stars = favStars().getData().getStarInfoList().iterator();
						while (stars.hasNext()) {
							if (stars.next().getUser().getId() == starId) {
								stars.remove();
							}
						}
						DataCenter.getInstance().notifyDataChanged(DataEvent.DEL_FAVORITE_STAR, starId);
						tellFavStarsChanged(host, true, false, starId);
					}

					@Override
					public void onFailure(BaseResult result) {
						tellFavStarsChanged(host, false, true, starId);
					}
				});
	}

	/** The cached list of followed stars, an empty one cached if there was none. */
	private static FavStarListResult favStars() {
		FavStarListResult stars = (FavStarListResult) CacheUtils.getInstance().get("FavStarList");
		if (stars == null) {
			stars = new FavStarListResult();
			CacheUtils.getInstance().put("FavStarList", stars);
		}
		return stars;
	}

	private static void tellFavStarsChanged(Activity host, boolean success, boolean isFollowed, long starId) {
		if (host instanceof FavStarListener) {
			((FavStarListener) host).onFavStarsChanged(success, isFollowed, starId);
		}
	}

	/** Opens the star's live room (room id = star id); the live room is known by its class name. */
	public static void enterLiveRoom(Context context, long starId, String nickName, String picUrl) {
		Intent intent = new Intent().setClassName(context, "com.rallerex.activity.activity.LiveActivity");
		intent.putExtra("room_id", starId);
		intent.putExtra("star_id", starId);
		intent.putExtra("star_nick_name", nickName);
		intent.putExtra("pic_url", picUrl);
		context.startActivity(intent);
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
