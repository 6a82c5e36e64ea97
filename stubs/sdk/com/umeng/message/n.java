package com.umeng.message;

import android.content.Context;

import com.umeng.message.b.a_2;

/**
 * Stand-in for Umeng's notification click handler (obfuscated names kept).
 */
public class n {
	/** Called when a notification is tapped; the stand-in's own part has nothing to do. */
	public void a(Context context, a_2 message) {
	}
}
