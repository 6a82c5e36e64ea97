package com.xiuba.lib.config.stats;

/**
 * The settings rows counted by the statistics, with the label each is counted under.
 */
public enum SettingsTrackKey {
	MODIFY_PASSWORD("修改密码"), STAR_NOTIFY("关注主播开播提醒"), BROADCAST_TRACK("广播跑道"), GIFT_TRACK("礼物跑道"),
	ENTERY_MESSAGE("进场消息"), ABOUT_TTXIU("关于"), LOGOUT("退出登录");

	private final String mValue;

	SettingsTrackKey(String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
