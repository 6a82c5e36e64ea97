package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * Whether the user has yet to make a first recharge, and the award text for it.
 */
public class FirstRechargeAwardResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private boolean flag;
		private String[] info;

		public boolean ismFlag() {
			return flag;
		}

		public String[] getmInfo() {
			return info;
		}
	}
}
