package com.xiuba.lib.widget.prompt;

import com.xiuba.lib.R;

/**
 * The texts of the prompt that asks a guest to log in to take a sofa seat (string resources).
 */
public final class LoginPrompt {
	private LoginPrompt() {
	}

	public static int getTitle() {
		return R.string.login_tip_title;
	}

	public static int getMessage() {
		return R.string.login_tip_sofa;
	}

	public static int getAction() {
		return R.string.login_tip_confirm;
	}
}
