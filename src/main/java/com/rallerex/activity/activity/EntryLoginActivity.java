package com.rallerex.activity.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.rallerex.activity.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiuba.lib.ui.LoginListener;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;
import com.xiuba.lib.util.ToastUtils;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

import org.json.JSONObject;

/**
 * Login choice screen offering QQ login, an AuthorizeActivity option, in-app login, registration
 * and guest entry. QQ login goes through the Tencent SDK; on completion it passes the token and
 * openid to ActivityRefresher and opens MainActivity. The AuthorizeActivity option starts with
 * request code 1 and its result is handled in onActivityResult. A local broadcast with action
 * "EntryLoginActivity.BroadcastReceiver" finishes this screen; the receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
public class EntryLoginActivity extends Activity implements View.OnClickListener,
		LoginListener {
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			EntryLoginActivity.this.finish();
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the AuthorizeActivity launch in onClick. If handleAuthResult
		// returns true, MainActivity opens and this screen finishes; if false, a failure toast
		// shows.
		if (requestCode == 1) {
			boolean shouldFinish = LoginManager.handleAuthResult(data, this);
			if (!shouldFinish) {
				ToastUtils.show(R.string.login_fail, Toast.LENGTH_SHORT);
			} else {
				this.startActivity(new Intent(this, MainActivity.class));
				ToastUtils.dismissProgress();
				finish();
			}
		}

		// The loading indicator is dismissed in both branches, whether or not the result has
		// extras.
		boolean hasExtras = data != null && data.getExtras() != null;
		if (hasExtras) {
			LoadingUtils.dismiss();
		} else {
			LoadingUtils.dismiss();
		}
	}

	@Override
	public void onAuthorizeFailure() {
		LoginManager.handleAuthorizeFailure();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_entry_qq_layout:
			LoadingUtils.dismiss();
			final Tencent tencent = Tencent.createInstance(
					"YOUR_QQ_APP_ID", this);
			tencent.logout(this);
			// Errors and cancels do nothing, so the user stays on this screen.
			tencent.login(this, "all", new IUiListener() {

				public void onError(UiError error) {
				}

				public void onComplete(JSONObject jsonObj) {
					String accessToken;
					String openId;
					// optString gives an empty string for a missing key, so missing fields are
					// passed on as empty strings.
					accessToken = jsonObj.optString("access_token");
					openId = jsonObj.optString("openid");
					ActivityRefresher.loginWithQQ(EntryLoginActivity.this, openId,
							accessToken, "YOUR_QQ_APP_ID");
					// MainActivity is started as soon as loginWithQQ returns.
					EntryLoginActivity.this.startActivity(new Intent(
							EntryLoginActivity.this, MainActivity.class));
					EntryLoginActivity.this.finish();
				}

				public void onCancel() {
				}
			});
			break;
		case R.id.id_entry_sina_layout:
			LoadingUtils.dismiss();
			Intent intent = new Intent(this, AuthorizeActivity.class);
			intent.putExtra("Authorize_Key", 2);
			// The result comes back through onActivityResult with request code 1.
			startActivityForResult(intent, 1);
			break;
		case R.id.id_entry_ktv_register_layout:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			// Both the register and login screens get "GoMainActivity" set to true, and this
			// screen stays open behind them.
			registerIntent.putExtra("GoMainActivity", true);
			startActivity(registerIntent);
			break;
		case R.id.id_entry_ktv_login_layout:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("GoMainActivity", true);
			startActivity(loginIntent);
			break;
		case R.id.id_entry_guest_layout:
			// Guest entry opens MainActivity with no login and closes this screen.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_entry_login);
		findViewById(R.id.id_entry_qq_layout).setOnClickListener(this);
		findViewById(R.id.id_entry_sina_layout).setOnClickListener(this);
		findViewById(R.id.id_entry_ktv_login_layout).setOnClickListener(this);
		findViewById(R.id.id_entry_ktv_register_layout).setOnClickListener(this);
		findViewById(R.id.id_entry_guest_layout).setOnClickListener(this);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("EntryLoginActivity.BroadcastReceiver");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				finishReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				finishReceiver);
	}

	@Override
	public void onLoginFinished(BaseResult result) {
		// The login result is handed to LoginManager together with this activity and the flag
		// true.
		LoginManager.handleLoginResult(result, this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
