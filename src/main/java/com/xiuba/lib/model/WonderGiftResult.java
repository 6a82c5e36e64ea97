package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * A day's wonder gift: its state (0 before, 1 running, 2 over), the server's time and, for one
 * room, how many of the gift its star has received; the answer's data holds them.
 */
public class WonderGiftResult extends BaseResult {
	private Data data;

	public int getState() {
		return data == null ? 0 : data.state;
	}

	public long getServerTime() {
		return data == null ? 0 : data.server_time;
	}

	public long getThisRoomGiftCount() {
		return data == null ? 0 : data.this_room_gift_count;
	}

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private int state;
		private long server_time;
		private long this_room_gift_count;
		private String date;
		/** ms since midnight */
		private long start_time;
		private long end_time;
		private GiftListResult.Gift gift;
		private List<Top> top_list;
		private HistoryWonderGiftResult.WonderStar star;
		private HistoryWonderGiftResult.WonderFan fan;

		public String getDate() {
			return date;
		}

		public long getStartTime() {
			return start_time;
		}

		public long getEndTime() {
			return end_time;
		}

		public GiftListResult.Gift getGift() {
			return gift;
		}

		public List<Top> getTopList() {
			return top_list;
		}

		public HistoryWonderGiftResult.WonderStar getStar() {
			return star;
		}

		public HistoryWonderGiftResult.WonderFan getFan() {
			return fan;
		}

		/** A star that has received the gift today. */
		public static class Top extends HistoryWonderGiftResult.WonderFan {
		}
	}
}
