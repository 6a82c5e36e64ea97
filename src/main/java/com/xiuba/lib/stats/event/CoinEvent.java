/*
 * Each constant carries one fixed lowercase label, set at construction, and getLabel returns it
 * for the statistics event.
 */
package com.xiuba.lib.stats.event;

/**
 * The coin centre's entries, as the statistics label them.
 */
public enum CoinEvent {
	AWARD_MISSION("award_mission"), DAILY_ATTENDANCE("daily_attendance"), UPGRAD_VIP("upgrade_vip"),
	MOUNT_MALL("mount_mall"), RECHARGE_RECORD("recharge_record"), COST_RECORD("cost_record"),
	RECEIVE_GIFT_RECORD("receive_gift_record"), RECHARGE("recharge");

	private final String mLabel;

	CoinEvent(String label) {
		mLabel = label;
	}

	public String getLabel() {
		return mLabel;
	}
}
