package com.xiuba.lib.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.xiuba.lib.service.MainService;

/**
 * Base of the app's screens: an AppCompat activity whose action bar is ready before the layout,
 * bound to the main service while it lives.
 */
public class BaseActivity extends AppCompatActivity {
	protected ActionBar mActionBar;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			onMainServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar = getSupportActionBar();
		bindService(new Intent(this, MainService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	/** The theme style this screen was given, or -1 when it has the app's own. */
	public int getThemeResID() {
		return -1;
	}

	/** Called once the main service is bound. */
	protected void onMainServiceConnected() {
	}
}
