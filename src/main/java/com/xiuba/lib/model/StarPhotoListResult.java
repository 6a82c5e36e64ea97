package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * A page of a star's photos, with the total count; page and size are set by the screen that asked.
 */
public class StarPhotoListResult extends ListResult<StarPhotoListResult.Data> {
	/** True once every photo of the star is in the list. */
	@Override
	public boolean isAllDataLoaded() {
		return getDataList().size() >= getCount();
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
