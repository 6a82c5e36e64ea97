package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * A room's sofa seats and who holds them. (Minimal here: the live room issue writes it in full.)
 */
public class SofaListResult extends BaseResult {
	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data implements Serializable {
		private List<Sofa> sofa_list;

		public List<Sofa> getSofaList() {
			return sofa_list;
		}

		public static class Sofa implements Serializable {
			private int _id;
			private long user_id;

			public int getId() {
				return _id;
			}

			public long getUserId() {
				return user_id;
			}
		}
	}
}
