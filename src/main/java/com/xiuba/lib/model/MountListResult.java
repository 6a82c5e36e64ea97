package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The mounts on sale.
 */
public class MountListResult extends BaseResult {
	private List<MountItem> data;

	public List<MountItem> getDataList() {
		return data == null ? new ArrayList<MountItem>() : data;
	}

	public static class MountItem implements java.io.Serializable {
		private long _id;
		private String pic_url;

		public long getId() {
			return _id;
		}

		public String getPicUrl() {
			return pic_url;
		}
	}
}
