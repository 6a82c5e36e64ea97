package com.rallerex.activity.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.rallerex.activity.R;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseSlideClosableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		mActionBar.setTitle(R.string.about);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// the app always finds itself
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
	}
}
