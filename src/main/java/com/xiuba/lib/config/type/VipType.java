package com.xiuba.lib.config.type;

/**
 * A user's VIP rank.
 */
public enum VipType {
	NONE, TRIAL_VIP, COMMON_VIP, SUPER_VIP
}
