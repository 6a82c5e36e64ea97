/*
 * Builds the request builders for the shop: buying or renewing VIP, the mount list, buying a
 * mount, and the user's own mounts. Each builder starts from ApiConfig's base URL and a fixed
 * path. The access token or an id is then appended as further path segments.
 */
package com.xiuba.lib.api;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.MountListResult;
import com.xiuba.lib.model.MyMountResult;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests of the shop: VIP, mounts.
 */
public final class MyMountApi {
	private MyMountApi() {
	}

	/** Buys or renews VIP: action is {"buy"|"renew", "vip"|"svip"}, index the month option. */
	public static RequestBuilder<BaseResult> requestVip(String accessToken, String[] action, int index) {
		// action needs at least two entries, the first as the path and the second as the next
		// segment; fewer throws ArrayIndexOutOfBoundsException. Example: {"renew", "svip"} with
		// index 2 gives the segments renew, svip, the token, then 2.
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), action[0])
				.appendPath(action[1]).appendPath(accessToken).appendPath(index);
	}

	public static RequestBuilder<MountListResult> getMountList() {
		return new RequestBuilder<MountListResult>(MountListResult.class, ApiConfig.getBaseUrl(), "show/car_list");
	}

	public static RequestBuilder<BaseResult> buyMount(String accessToken, long mountId) {
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "buy/car")
				.appendPath(accessToken).appendPath(mountId);
	}

	public static RequestBuilder<MyMountResult> requestMyMount(String accessToken) {
		return new RequestBuilder<MyMountResult>(MyMountResult.class, ApiConfig.getBaseUrl(), "user/car").appendPath(accessToken);
	}
}
