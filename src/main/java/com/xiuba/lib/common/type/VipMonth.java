package com.xiuba.lib.common.type;

/**
 * How many months of VIP to buy.
 */
public enum VipMonth {
	ONE, THREE, SIX, TWELVE
}
