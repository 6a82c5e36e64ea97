package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The songs of one of a star's preset song lists; the star's lists themselves come in the same
 * form (an id and a name each).
 */
public class PresetSongsResult extends BaseResult {
	private List<Song> data;

	public List<Song> getDataList() {
		return data;
	}

	public static class Song implements Serializable {
		private long _id;
		private String name;
		private String singer;

		public long getId() {
			return _id;
		}

		public String getName() {
			return name;
		}

		public String getSinger() {
			return singer;
		}
	}
}
