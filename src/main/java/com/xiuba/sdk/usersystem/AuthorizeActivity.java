package com.xiuba.sdk.usersystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo authorization ("Authorize_Key" 2): no Sina service is reached here,
 * so it returns at once, as a user who agreed, with the uid and an access token ("uid",
 * "access_token") that the stand-in server accepts, good for 30 days ("expires_in", seconds).
 */
public class AuthorizeActivity extends Activity {
	/** The one Sina user of this device. */
	private static final String UID = "2600000001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("uid", UID);
		result.putExtra("access_token", UUID.randomUUID().toString().replace("-", ""));
		result.putExtra("expires_in", "2592000");
		setResult(RESULT_OK, result);
		finish();
	}
}
