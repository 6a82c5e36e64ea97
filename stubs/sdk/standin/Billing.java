package standin;

import com.xiuba.lib.config.ApiConfig;
import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestBuilder;

/**
 * Stand-in for the payment providers' side of the billing stand-ins (Alipay, Tenpay, UnionPay, SMS
 * pay): no order is paid unless a test calls payNext(). Then the next payment goes through and the
 * provider's notice of it goes to the server (pay/notify), which credits the order's coins.
 */
public final class Billing {
	private static boolean sPayNext;

	private Billing() {
	}

	/** Test hook: the next payment a stand-in is asked for is made. */
	public static synchronized void payNext() {
		sPayNext = true;
	}

	/** Whether the order is paid; the server is told when it is. */
	public static synchronized boolean pays(String orderId) {
		if (!sPayNext) {
			return false;
		}
		sPayNext = false;
		return new RequestBuilder<BaseResult>(BaseResult.class, ApiConfig.getBaseUrl(), "pay/notify")
				.addParam("order_id", orderId).executeSync().isSuccess();
	}

	/** Whether the package (the provider's app or plugin) is on the device. */
	public static boolean isInstalled(android.content.Context context, String packageName, int minVersion) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= minVersion;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
