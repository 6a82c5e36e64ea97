package com.xiuba.lib.config.type;

/**
 * What a rank list ranks: stars by beans received, users by coins spent, or the fans of a room by
 * what each spent there this month or in all.
 */
public enum RankType {
	RANK_STAR_TOP("star"), RANK_WEALTH_TOP("wealth"), MONTH("month"), TOTAL("total");

	private final String mValue;

	RankType(String value) {
		mValue = value;
	}

	/** The name the server knows it by. */
	public String getValue() {
		return mValue;
	}
}
