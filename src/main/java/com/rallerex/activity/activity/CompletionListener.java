/*
 * Single-method callback invoked, without arguments, once something completes.
 */
package com.rallerex.activity.activity;

public interface CompletionListener {
	public void onComplete();
}
