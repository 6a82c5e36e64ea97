/*
 * Single-method callback invoked, without arguments, when an action occurs.
 */
package com.rallerex.activity.activity;

public interface ActionListener {
	void onAction();
}
