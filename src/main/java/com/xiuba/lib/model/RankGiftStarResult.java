/*
 * For each gift, a Data pairs GiftListResult's Gift with a ranked list of stars in
 * RankSpendResult's Data form, where each star carries its ranking number as num.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * For each gift, the stars that received most of it.
 */
public class RankGiftStarResult extends BaseResult {
	private List<Data> data;

	public List<Data> getDataList() {
		return data;
	}

	public static class Data implements Serializable {
		private GiftListResult.Gift gift;
		private List<RankSpendResult.Data> stars;

		public GiftListResult.Gift getGift() {
			return gift;
		}

		public List<RankSpendResult.Data> getStars() {
			return stars;
		}
	}
}
