package com.xiuba.lib.api;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.config.type.RankType;
import com.xiuba.lib.model.RankSpendResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * The requests of the rank lists.
 */
public final class RankRequests {
	private RankRequests() {
	}

	/** Stars or rich users ranked over the period of rankId (0 day, 1 week, 2 month, 3 all). */
	public static RequestBuilder<RankSpendResult> rank(RankType type, int rankId, int size) {
		return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiConfig.getBaseUrl(), "rank")
				.appendPath(type.getValue()).appendPath(size).addParam("rank_id", rankId);
	}

	/** The fans of a room ranked by what each spent there, this month or in all. */
	public static RequestBuilder<RankSpendResult> spendRank(RankType type, long roomId, int size) {
		return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiConfig.getBaseUrl(), "rank/room_spend")
				.appendPath(type.getValue()).appendPath(roomId).addParam("size", size);
	}

	/** The users in a room now, ranked by what each spent there. */
	public static RequestBuilder<RankSpendResult> audience(long roomId) {
		return new RequestBuilder<RankSpendResult>(RankSpendResult.class, ApiConfig.getBaseUrl(), "public/room_audience")
				.appendPath(roomId);
	}
}
