package com.xiuba.lib.config.type;

/**
 * What an account is: a star (who streams) or a plain user.
 */
public enum PrivilegeType {
	USER, STAR
}
