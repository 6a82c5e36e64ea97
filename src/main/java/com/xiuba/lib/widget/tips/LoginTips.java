package com.xiuba.lib.widget.tips;

import com.xiuba.lib.R;

/**
 * The texts of the tip that asks a guest to log in for something (string resources).
 */
public final class LoginTips {
	private LoginTips() {
	}

	public static int getTitle() {
		return R.string.login_tip_title;
	}

	public static int getConfirmText() {
		return R.string.login_tip_confirm;
	}

	public static int getRechargeTip() {
		return R.string.login_tip_recharge;
	}

	public static int getBroadcastTip() {
		return R.string.login_tip_broadcast;
	}

	public static int getSongOrderTip() {
		return R.string.login_tip_song_order;
	}

	public static int getSlotGameTip() {
		return R.string.login_tip_slot_game;
	}
}
