package com.umeng.a;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in for Umeng's statistics agent (obfuscated names kept): records nothing.
 */
public final class c {
	private c() {
	}

	public static void b(Context context) {
	}

	public static void a(Context context, String eventId, HashMap<String, String> attributes, long durationMs) {
	}
}
