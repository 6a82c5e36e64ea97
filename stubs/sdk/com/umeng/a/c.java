package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for Umeng's statistics agent (obfuscated names kept): records nothing.
 */
public final class c {
	private c() {
	}

	public static void b(Context context) {
	}

	/** An event with its label. */
	public static void b(Context context, String eventId, String label) {
	}
}
