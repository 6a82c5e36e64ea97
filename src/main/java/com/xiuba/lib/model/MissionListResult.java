package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The coin missions, and the user's state in each: a mission in the completed map with 0 is done
 * and its coins wait to be claimed, with 1 they were claimed; a mission not in it is still to do.
 */
public class MissionListResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private int uncompleted_count;
		private List<Mission> missions;
		private Map<String, Integer> completed_mission;

		public int getUncompletedCount() {
			return uncompleted_count;
		}

		public List<Mission> getMissions() {
			return missions;
		}

		public Map<String, Integer> getCompletedMission() {
			return completed_mission;
		}

		public static class Mission implements Serializable {
			private String _id;
			private String title;
			private int coin;

			public String getId() {
				return _id;
			}

			public String getTitle() {
				return title;
			}

			public int getCoin() {
				return coin;
			}
		}
	}
}
