/*
 * Launch screen. It registers a push-message handler, sets the entry layout, marks user tags if a
 * preference allows it, runs ActivityRefresher's setup calls, and starts an AppLauncher for
 * MainActivity and MainService that onDestroy stops. When a push message is handled, the activity
 * class named in it is opened with the message's key-value pairs as extras; this entry screen
 * opens instead if no class name is given or it cannot be loaded.
 */
package com.rallerex.activity.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallerex.activity.R;
import com.umeng.a.c;
import com.umeng.message.e;
import com.umeng.message.n;
import com.xiuba.lib.common.UserTagManager;
import com.xiuba.lib.common.UserTagManager.UserTagType;
import com.xiuba.lib.service.MainService;
import com.xiuba.lib.ui.AppLauncher;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.PrefsManager;
import com.xiuba.lib.util.RechargeLauncher;

import java.util.Map;

public class EntryActivity extends Activity {
	private AppLauncher mainLauncher;

	// 将推送消息附带的键值对放入 Intent
	private static Intent addMessageExtras(Intent intent, com.umeng.message.b.a_2 message) {
		// If the intent, the message or its map is null, the intent is returned unchanged, so
		// callers can use the result either way.
		if (intent != null && message != null && message.r != null) {
			for (Map.Entry<String, String> entry : message.r.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Entries with a null key are skipped; null values are still put as extras.
				if (key != null) {
					intent.putExtra(key, value);
				}
			}
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		e pushAgent = e.a(this);
		pushAgent.g();
		pushAgent.a();
		pushAgent.a(new n() {

			@Override
			public void a(Context context, com.umeng.message.b.a_2 message) {
				super.a(context, message);
				String className = message.q;
				Class<?> targetClass = RechargeLauncher.loadClass(className, className);
				// A missing class name or a class that cannot be loaded falls back to reopening
				// this screen; NEW_TASK lets the start work from a context that is not an
				// activity.
				if (className == null || targetClass == null) {
					context.startActivity(new Intent(context, EntryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} else {
					Intent intent = addMessageExtras(new Intent(context, targetClass), message);
					// SINGLE_TOP reuses the target activity if it is already on top, instead of
					// stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}

		});
		setContentView(R.layout.layout_entry);
		// 友盟统计
		c.b(this);

		// Mark User Tag
		if (PrefsManager.getPreferences().getBoolean("markUserTagStatus", true)) {
			UserTagManager.markUserTags(null, new UserTagType[]{
					UserTagType.UN_EXPENSE_USER,
					UserTagType.UN_REGISTER_USER}, true, this);
		}

		ActivityRefresher.clearConfig();
		ActivityRefresher.initVideo();
		ActivityRefresher.initAudio();
		ActivityRefresher.initGoodsList();
		ActivityRefresher.requestAppToken(this);
		ActivityRefresher.prefetchUserAcl();
		LoadingUtils.init();
		// 启动主程序
		mainLauncher = new AppLauncher(this, MainActivity.class,
				MainService.class);
		// The launcher is kept in a field so onDestroy can stop it.
		mainLauncher.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainLauncher.stop();
	}

}
