package com.rallerex.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.xiuba.lib.config.ApiConfig;
import com.xiuba.lib.model.UserInfoResult;
import com.xiuba.lib.util.CacheUtils;
import com.xiuba.lib.util.ToastUtils;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import stubserver.ShowServer;

/**
 * Base of the tests that talk to the stand-in server, started in-process on a free port.
 */
public abstract class ServerTest {
	protected ShowServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = new ShowServer().start(0);
		ApiConfig.setBaseUrl(mServer.getBaseUrl());
		CacheUtils.getInstance().remove("AccessToken");
		CacheUtils.getInstance().remove("UserInfo");
	}

	/** Logs in as the app would after a successful login: access token and account cached. */
	protected void loginAs(String email, String password) throws Exception {
		CacheUtils.getInstance().put("AccessToken", mServer.login(email, password));
		UserInfoResult info = new Gson().fromJson("{\"code\":1,\"data\":"
				+ ShowServer.publicUser(mServer.findUser(email)) + "}", UserInfoResult.class);
		CacheUtils.getInstance().put("UserInfo", info);
	}

	@After
	public void stopServer() throws Exception {
		// let this test's requests come back now, not in the next test
		for (int i = 0; i < 6; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// a progress dialog left open would outlive this test's windows
		ToastUtils.dismissProgress();
		mServer.stop();
	}

	/** Runs the main looper until the condition holds, as the app's requests come back. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
