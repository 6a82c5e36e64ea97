package com.xiuba.lib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The tags that group this user for pushed messages, kept with the app's preferences.
 */
public final class UserTagManager {
	public static final String PREF_USER_TAGS = "userTags";

	public enum UserTagType {
		UN_EXPENSE_USER, UN_REGISTER_USER
	}

	private UserTagManager() {
	}

	/** Adds (or removes) the tags, records that they are marked, then runs onDone if given. */
	public static void markUserTags(Runnable onDone, UserTagType[] tags, boolean add, Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Set<String> marked = new HashSet<String>(prefs.getStringSet(PREF_USER_TAGS, new HashSet<String>()));
		for (UserTagType tag : tags) {
			if (add) {
				marked.add(tag.name());
			} else {
				marked.remove(tag.name());
			}
		}
		prefs.edit().putStringSet(PREF_USER_TAGS, marked).putBoolean("markUserTagStatus", false).apply();
		if (onDone != null) {
			onDone.run();
		}
	}
}
