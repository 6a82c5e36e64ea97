/*
 * Login prompt bar that offers QQ login or the regular login screen. Its visibility follows
 * LoginManager: once register subscribes it to USER_INFO_UPDATE and PLEASE_LOGIN for a data key, a
 * user-info update hides or shows it, and a login request makes it shake while it is on screen.
 */
package com.rallerex.activity.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.rallerex.activity.R;
import com.rallerex.activity.activity.CompletionListener;
import com.rallerex.activity.activity.LoginActivity;
import com.rallerex.activity.activity.MainActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xiuba.lib.data.DataCenter;
import com.xiuba.lib.data.DataChangeListener;
import com.xiuba.lib.data.DataEvent;
import com.xiuba.lib.data.DataKeys;
import com.xiuba.lib.util.ActivityRefresher;
import com.xiuba.lib.util.LoadingUtils;
import com.xiuba.lib.util.LoginManager;

import org.json.JSONObject;

/**QQ快速登陆*/
public class FastLoginView extends LinearLayout implements OnClickListener,
		CompletionListener, DataChangeListener {
	
	//未登陆时显示，登陆后就隐藏了。
	public FastLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The buttons are looked up after inflation because the child views do not exist yet
		// during construction.
		findViewById(R.id.id_qq_login_button).setOnClickListener(this);
		findViewById(R.id.id_login_btn).setOnClickListener(this);
	}
	
	public final void register(DataKeys key) {
		DataCenter.getInstance().register(DataEvent.USER_INFO_UPDATE, this, key);  //登陆完成
		DataCenter.getInstance().register(DataEvent.PLEASE_LOGIN, this, key);  //如果用户点击要登陆
		
	}
	@Override
	public final void onComplete() {
		setVisibility(LoginManager.isLoggedIn() ? GONE : VISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_qq_login_button:     // QQ登陆
			
			String appId = "YOUR_QQ_APP_ID";
			Tencent mTencent = Tencent.createInstance(appId, getContext());
			mTencent.logout(getContext());
			// The cast requires the hosting context to be a MainActivity; any other context throws
			// ClassCastException here.
			mTencent.login((MainActivity)getContext(), "all", new IUiListener() {
				
				@Override
				public void onError(UiError e) {}
				@Override
				public void onCancel() {}
					
				@Override
				public void onComplete(JSONObject obj) {
					// optString returns a default value instead of throwing when a key is absent.
					String token = obj.optString("access_token");
					String openId = obj.optString("openid");
					ActivityRefresher.loginWithQQ(getContext(), openId, token, "YOUR_QQ_APP_ID");
				}
			});
			break;
		case R.id.id_login_btn:
			// Any loading indicator still showing is dismissed before the login screen opens.
			LoadingUtils.dismiss();
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			break;
		}
	}
	@Override
	public void onDataChanged(DataEvent event, Object data) {
		if (DataEvent.USER_INFO_UPDATE.equals(event)) {
			onComplete();
		} else if (event.equals(DataEvent.PLEASE_LOGIN)) {  //游客（未登陆）点击展现
			// The bar shakes only when it and all its ancestors are visible, which happens only
			// while the user is not logged in.
			if (isShown() && getVisibility() == View.VISIBLE) {
				startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
			}
		}
	}
	
}
