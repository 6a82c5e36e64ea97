package com.rallerex.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiuba.lib.config.ApiConfig;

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
	}

	@After
	public void stopServer() {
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
