/*
 * Asks in a dialog that names the star; only its positive button calls
 * ActivityRefresher.unfollowStar with the star's id and the activity, and its negative button just
 * closes it.
 */
package com.xiuba.lib.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiuba.lib.R;
import com.xiuba.lib.util.ActivityRefresher;

/**
 * Asks whether to stop following a star; on yes, unfollows it.
 */
public final class UnfollowDialog {
	private UnfollowDialog() {
	}

	public static void show(final Activity activity, String starName, final long starId) {
		// The prompt string is formatted with the star's name as its argument.
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.unfollow_star_prompt, starName))
				.setPositiveButton(R.string.unfollow_star, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityRefresher.unfollowStar(starId, activity);
					}
				})
				.setNegativeButton(R.string.cancel_unfollow, null)
				.show();
	}
}
