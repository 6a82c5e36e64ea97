package com.rallerex.activity.widget;

/**
 * A rank list that follows the rank id chosen (the period ranked: 0 day, 1 week, 2 month, 3 all).
 */
public interface RankIdReceiver {
	void setRankId(int id);
}
