/*
 * Static helpers, plus one instance helper that needs the stub server, for Robolectric tests of
 * the topic and family screens. They type into views, resolve strings, poll for a toast and
 * complete the auth code dialog; open runs setup, so the activity is created, started and resumed
 * before the test touches it.
 */
package com.rallerex.activity.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Helpers of the topic and family tests: typing, toasts, the auth code dialog. */
abstract class TopicServerTest extends ServerTest {

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Types into the auth code dialog the code issued to the user (or the one given), then OK. */
	void confirmAuthCode(final long userId, String code) throws Exception {
		// Idles the main looper so a dialog posted by the previous action is showing when the
		// latest one is taken; call this only after the action that opens the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the server has issued a code for this user and the dialog has filled
				// in its code text, so the code typed below is not null.
				return mServer.issuedAuthCode(userId) != null
						&& ((TextView) dialog.findViewById(R.id.auth_code_text)).length() > 0;
			}
		});
		((TextView) dialog.findViewById(R.id.auth_code_input)).setText(code != null ? code : mServer.issuedAuthCode(userId));
		// Clearing toasts first means a later waitForToast only matches a toast raised by this
		// confirmation.
		ShadowToast.reset();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static <T extends Activity> T open(Class<T> type, android.content.Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
