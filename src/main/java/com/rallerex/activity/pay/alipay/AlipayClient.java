package com.rallerex.activity.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.android.app.AlipayApp;

/**
 * Hands a signed order to the Alipay app and posts the app's raw result string to the handler
 * (in msg.obj). The app blocks while the user pays, so it is asked off the main thread.
 */
public class AlipayClient {
	public static final int MSG_PAY_RESULT = 1;

	public void pay(final String orderInfo, final Handler handler, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = AlipayApp.pay(activity, orderInfo);
				handler.sendMessage(handler.obtainMessage(MSG_PAY_RESULT, result));
			}
		}).start();
	}
}
