package com.umeng.message.b;

import java.util.Map;

/**
 * Stand-in for Umeng's pushed message (obfuscated names kept): q names the activity to open,
 * r holds the extras.
 */
public class a_2 {
	public String q;
	public Map<String, String> r;
}
