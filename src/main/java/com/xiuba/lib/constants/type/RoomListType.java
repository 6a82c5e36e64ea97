package com.xiuba.lib.constants.type;

/** The room lists of the plaza, with the server's name for each. */
public enum RoomListType {
	ALL("all"), RECOMMEND("recommend"), ALL_RANK_STAR("rank");

	private final String mValue;

	RoomListType(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
