package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * The family a user belongs to, as their archive shows it.
 */
public class Family implements Serializable {
	private String badge_name;

	public String getBadgeName() {
		return badge_name;
	}
}
