package com.vsofo.vpaysmszf;

/**
 * Stand-in for the vsofo SMS pay SDK's result callback (obfuscated names kept): status and text.
 */
public interface c {
	void a(int statusCode, String info);
}
