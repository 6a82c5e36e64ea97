package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of a star's photos, with the total count; page and size are set by the screen that asked.
 */
public class StarPhotoListResult extends BaseResult {
	private PhotoPage data;
	private int page;
	private int size;

	public int getCount() {
		return data == null ? 0 : data.count;
	}

	public List<Data> getDataList() {
		if (data == null) {
			data = new PhotoPage();
		}
		return data.list;
	}

	/** True once every photo of the star is in the list. */
	public boolean isAllDataLoaded() {
		return getDataList().size() >= getCount();
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	private static class PhotoPage implements Serializable {
		private int count;
		private List<Data> list = new ArrayList<Data>();
	}

	public static class Data implements Serializable {
		private String pic_url;
		private String thumbnail;
		private String title;
		private long timestamp;
		private String short_url;
		private long praise;

		public String getPicUrl() {
			return pic_url;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public String getTitle() {
			return title;
		}

		/** When it was taken, in ms. */
		public long getTimestamp() {
			return timestamp;
		}

		public String getShortUrl() {
			return short_url;
		}

		public long getPraise() {
			return praise;
		}

		public void setPraise(long praise) {
			this.praise = praise;
		}
	}
}
