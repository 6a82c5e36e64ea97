package com.rallerex.activity.widget.main;

import android.content.Context;

import com.xiuba.lib.config.type.RankType;

/**
 * The users ranked by the coins they spent over the period of the rank id.
 */
public class WealthRankView extends StarRankView {

	public WealthRankView(Context context) {
		super(context);
		setRankType(RankType.RANK_WEALTH_TOP);
	}
}
