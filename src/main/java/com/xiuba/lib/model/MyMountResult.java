package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The mounts the user owns.
 */
public class MyMountResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		/** Mount id (as text) to the time the mount expires, in ms. */
		private HashMap<String, Long> cars;

		public HashMap<String, Long> getCars() {
			return cars;
		}
	}
}
