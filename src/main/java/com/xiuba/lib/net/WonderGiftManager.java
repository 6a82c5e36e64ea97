package com.xiuba.lib.net;

import com.xiuba.lib.api.ResultCallback;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.HistoryWonderGiftResult;
import com.xiuba.lib.model.WonderGiftResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Requests of the wonder gifts of past days.
 */
public final class WonderGiftManager {
	private static final WonderGiftManager INSTANCE = new WonderGiftManager();

	private WonderGiftManager() {
	}

	public static WonderGiftManager getInstance() {
		return INSTANCE;
	}

	/** Yesterday's wonder gift and its winners, as a WonderGiftResult. */
	public void requestYesterdayGift(ResultCallback callback) {
		new RequestBuilder<WonderGiftResult>(WonderGiftResult.class, ApiConfig.getBaseUrl(), "show/yesterday_special_gift")
				.execute(callback);
	}

	/** The wonder gifts of the past days, latest first, as a HistoryWonderGiftResult. */
	public void requestHistoryGifts(ResultCallback callback) {
		new RequestBuilder<HistoryWonderGiftResult>(HistoryWonderGiftResult.class, ApiConfig.getBaseUrl(), "show/history_special_gift")
				.execute(callback);
	}
}
