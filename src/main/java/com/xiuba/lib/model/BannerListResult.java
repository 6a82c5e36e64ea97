package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The plaza's banners: a picture each, opening a web page or a notice. */
public class BannerListResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	private List<Data> data = new ArrayList<Data>();

	public List<Data> getDataList() {
		return data;
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;

		private long _id;
		private String title;
		private String pic_url;
		private String click_url;

		/** The notice shown when there is no click URL. */
		public long getId() {
			return _id;
		}

		public String getTitle() {
			return title;
		}

		public String getPicUrl() {
			return pic_url;
		}

		public String getClickUrl() {
			return click_url;
		}
	}
}
