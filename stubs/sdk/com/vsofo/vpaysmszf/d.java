package com.vsofo.vpaysmszf;

import android.content.Context;

/**
 * Stand-in for the vsofo SMS pay SDK's settings (obfuscated names kept): callback, order URL,
 * context and merchant name, read by its pay screen.
 */
public final class d {
	private static final d INSTANCE = new d();

	public c a;
	public String g;
	public Context d;
	public String h;

	private d() {
	}

	public static d a() {
		return INSTANCE;
	}
}
