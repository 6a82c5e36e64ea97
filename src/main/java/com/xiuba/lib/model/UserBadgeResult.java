package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user's badges (only what my zone reads).
 */
public class UserBadgeResult extends BaseResult {
	private List<Data> data;

	public List<Data> getDataList() {
		return data == null ? new ArrayList<Data>() : data;
	}

	public static class Data implements Serializable {
		private boolean award;
		private String small_pic;
		private String grey_pic;

		public boolean ismAward() {
			return award;
		}

		public String getmSmallPic() {
			return small_pic;
		}

		public String getmGreyPic() {
			return grey_pic;
		}
	}
}
