package com.xiuba.lib.constant.stat;

/**
 * The live room menu's items as the statistics count them.
 */
public enum StatItem {
	RECHARGE("recharge"), MODIFY_NICKNAME("modify_nickname"), BROADCAST("broadcast"), ADVICE_ME("advice_me"),
	SETTINGS("settings"), SONG_ORDER("song_order"), SLOT_MACHINE_GAME("slot_machine_game"), WONDER_GIFT("wonder_gift");

	private final String mValue;

	StatItem(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
