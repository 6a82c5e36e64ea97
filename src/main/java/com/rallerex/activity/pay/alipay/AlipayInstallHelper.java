/*
 * Shows a dialog asking the user to install the Alipay app. Confirming opens the app's market
 * details page by package name; cancelling only closes the dialog.
 */
package com.rallerex.activity.pay.alipay;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.xiuba.lib.util.ToastUtils;

/**
 * Asks the user to install the Alipay app, which paying with Alipay needs.
 */
public final class AlipayInstallHelper {
	/**
	 * The private constructor means only the static method is used and no instance is made.
	 */
	private AlipayInstallHelper() {
	}

	public static void showInstallPrompt(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("完成支付需要安装支付宝，是否安装？")
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When no app can handle the market link, startActivity throws
						// ActivityNotFoundException, and a toast is shown instead.
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.alipay.android.app")));
						} catch (ActivityNotFoundException e) {
							ToastUtils.show(context, "未找到应用市场");
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
