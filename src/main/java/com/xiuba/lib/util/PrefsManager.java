/*
 * Gives the default shared preferences of the context from LibApplication.getContext(), so callers
 * need no context of their own.
 */
package com.xiuba.lib.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.xiuba.lib.LibApplication;

/**
 * The app's shared preferences.
 */
public final class PrefsManager {
	private PrefsManager() {
	}

	public static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(LibApplication.getContext());
	}
}
