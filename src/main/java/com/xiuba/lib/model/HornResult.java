package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * The broadcast horns the user has left.
 */
public class HornResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private long horn;

		public long getHorn() {
			return horn;
		}
	}
}
