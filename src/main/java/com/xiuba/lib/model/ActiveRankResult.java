package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.util.List;

/**
 * The users ranked by their value in one activity.
 */
public class ActiveRankResult extends BaseResult {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data extends RankSpendResult.Data {
	}
}
