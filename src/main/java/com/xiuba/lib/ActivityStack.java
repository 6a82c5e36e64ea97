/*
 * Tracks the app's live activities through the lifecycle callbacks it is registered for. Each
 * created activity is appended and removed again when destroyed, so the list runs from oldest to
 * newest. mResumed holds an activity from its resume until its pause. getCurrentActivity prefers
 * that activity and falls back to the newest one in the list.
 */
package com.xiuba.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's activities that are alive, the one on top last.
 */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {
	private static final ActivityStack INSTANCE = new ActivityStack();

	/**
	 * getActivities hands out this list itself, not a copy, so callers see and can change it.
	 */
	private final List<Activity> mActivities = new ArrayList<Activity>();
	private Activity mResumed;

	private ActivityStack() {
	}

	public static ActivityStack getInstance() {
		return INSTANCE;
	}

	public List<Activity> getActivities() {
		return mActivities;
	}

	public boolean isAlive(Activity activity) {
		// A finishing activity counts as not alive, though it stays in the list until it is
		// destroyed.
		return mActivities.contains(activity) && !activity.isFinishing();
	}

	/** The activity in front: the one resumed last, else the newest. */
	public Activity getCurrentActivity() {
		if (mResumed != null) {
			return mResumed;
		}
		// Between a pause and the next resume mResumed is null, so the newest created activity is
		// returned, or null when there is none.
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	public boolean isTop(Activity activity) {
		return activity != null && activity == getCurrentActivity();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		mActivities.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		mResumed = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Cleared only if the paused activity is the one recorded, so an older activity's late
		// pause does not undo a newer activity's resume.
		if (mResumed == activity) {
			mResumed = null;
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		mActivities.remove(activity);
	}
}
