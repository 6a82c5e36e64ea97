package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;

/**
 * The coin missions (only what the coin centre reads).
 */
public class MissionListResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private int uncompleted_count;

		public int getUncompletedCount() {
			return uncompleted_count;
		}
	}
}
