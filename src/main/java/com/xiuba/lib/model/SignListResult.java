/*
 * Reads a sign-in answer whose data object holds two lists: the user's sign-in records and the
 * streak awards claimed. Both getters read through data, so they throw a NullPointerException when
 * the answer had no data.
 */
package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The user's daily sign-ins this month ("yyyyMMdd_userId") and the streak awards claimed.
 */
public class SignListResult extends BaseResult {
	private Signs data;

	public List<Data> getDataList() {
		return data.list;
	}

	public List<Award> getAward() {
		return data.award;
	}

	private static class Signs implements Serializable {
		private List<Data> list;
		private List<Award> award;
	}

	public static class Data implements Serializable {
		private String _id;

		public String getId() {
			return _id;
		}
	}

	public static class Award implements Serializable {
		private int type;

		public int getType() {
			return type;
		}
	}
}
