package com.xiuba.lib.api;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.FirstRechargeAwardResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests about recharging that are not tied to one payment channel.
 */
public final class RechargeApi {
	private RechargeApi() {
	}

	/** Whether the user still gets the first-recharge award, and its description. */
	public static RequestBuilder<FirstRechargeAwardResult> firstRechargeAward(String accessToken) {
		return new RequestBuilder<FirstRechargeAwardResult>(FirstRechargeAwardResult.class, ApiConfig.getBaseUrl(),
				"pay/first_recharge_award").appendPath(accessToken);
	}
}
