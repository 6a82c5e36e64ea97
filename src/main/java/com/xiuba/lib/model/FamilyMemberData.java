package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * A family member as the family's data names it.
 */
public class FamilyMemberData implements Serializable {
	private long _id;
	private String nick_name;

	public long getId() {
		return _id;
	}

	public String getNickName() {
		return nick_name;
	}
}
