package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * How many visitors are online.
 */
public class OnlineVisitorCountResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private int online_visitor_count;
		/** The count as shown, once set; until then the count itself. */
		private transient Object mShown;

		public Object getOnlineVisitorCount() {
			return mShown != null ? mShown : Integer.valueOf(online_visitor_count);
		}

		public void setOnlineVisitorCount(Object shown) {
			mShown = shown;
		}
	}
}
