package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The songs ordered in one live show, oldest first.
 */
public class OrderedSongsResult extends BaseResult {
	private List<Data> data;

	public List<Data> getDataList() {
		return data;
	}

	public static class Data implements Serializable {
		private String song_name;
		private String nick_name;

		public String getSongName() {
			return song_name;
		}

		/** Who ordered it. */
		public String getNickName() {
			return nick_name;
		}
	}
}
