package com.xiuba.lib.ui;

/**
 * Takes the auth code that the user confirmed in the auth-code dialog.
 */
public interface AuthCodeListener {
	void onAuthCodeConfirmed(String code);
}
