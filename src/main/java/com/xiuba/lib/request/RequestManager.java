package com.xiuba.lib.request;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.OnlineVisitorCountResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests for the server's lists and counts.
 */
public final class RequestManager {
	private RequestManager() {
	}

	public static RequestBuilder<OnlineVisitorCountResult> loadOnlineVisitorCount() {
		return new RequestBuilder<OnlineVisitorCountResult>(OnlineVisitorCountResult.class, ApiConfig.getBaseUrl(), "online/visitor_count");
	}
}
