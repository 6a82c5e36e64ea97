package com.xiuba.lib.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.xiuba.lib.data.DataKeys;

/**
 * Base of the secondary screens, closed by going back.
 */
public class BaseSlideClosableActivity extends BaseActivity implements AuthCodeListener, BonusDrawListener {
	/** The group of listeners this screen's parts share; the default one unless the screen sets its own. */
	protected DataKeys mObserverGroup = DataKeys.getDefault();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onPrepared();
	}

	/** Called once the screen is laid out and ready for its first load. */
	protected void onPrepared() {
	}

	@Override
	public void onAuthCodeConfirmed(String code) {
	}

	/** A mission's or sign-in's coins were paid; screens that show them override this. */
	@Override
	public void onDrawBonusSuccess() {
	}

	public boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	@Override
	public void finish() {
		hideInputSoft();
		super.finish();
	}

	/** Hides the keyboard as the screen closes; screens with input fields do it. */
	protected void hideInputSoft() {
	}
}
