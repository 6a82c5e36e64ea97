/*
 * Robolectric tests of sharing a live room. Before each test, openRoom starts a LiveActivity with
 * the star's room extras. Each test then drives one or more share channels and checks the result:
 * toasts, the Bundle handed to Tencent's share calls, the intents the activity starts, a multipart
 * body caught by a local HTTP server, and the host name given to an SSL verifier. Tencent keeps a
 * static last share and a one-shot next error, and ShadowToast keeps the latest toast, so the
 * state is reset or armed before each share.
 */
package com.rallerex.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rallerex.activity.R;
import com.rallerex.activity.ServerTest;
import com.rallerex.activity.activity.LiveActivity;
import com.rallerex.activity.share.util.HttpPoster;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.xiuba.sdk.usersystem.AuthorizeActivity;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTest {
	private LiveActivity mRoom;

	@Before
	public void openRoom() {
		// The star's nick name reappears below in titles, summaries and WeChat text, 10001 in the
		// expected share URL, and the pic path, prefixed with the test server's base URL, in
		// imageUrl.
		Intent intent = new Intent().putExtra("room_id", 10001L).putExtra("star_id", 10001L)
				.putExtra("star_nick_name", "小美").putExtra("pic_url", "/pic/user/10001.png");
		// setup() moves the activity through its start-up lifecycle, so menus and shareRoom can be
		// used at once.
		mRoom = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
	}

	/** Shares the room through the channel and waits for the toast it gives. */
	private String share(ShareChannel channel) throws Exception {
		// Without this reset, waitFor would return at once on a toast left by an earlier share,
		// for example in the five-share loop of tencentErrorCodesShowTheirMessages.
		ShadowToast.reset();
		mRoom.shareRoom(channel);
		// The share's result arrives later as a toast, so the test waits for it instead of reading
		// it at once.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private SharedPreferences prefs(String name) {
		return mRoom.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void sharesToQQAndQZoneFromTheRoomMenu() throws Exception {
		shadowOf(mRoom).clickMenuItem(R.id.action_share_room);
		// Item 3 of the share dialog leads to QQ, as the QQ success text and the single-string
		// imageUrl checked next show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(mRoom.getString(R.string.qq_share_success), ShadowToast.getTextOfLatestToast());
		// The Bundle passed to the latest shareToQQ or shareToQzone call, so these checks see
		// exactly what the room sent.
		Bundle sent = Tencent.getLastShare();
		assertEquals("小美", sent.getString("title"));
		assertEquals(mRoom.getString(R.string.share_to_qq_message_txt, "小美"), sent.getString("summary"));
		assertEquals("http://www.livehome.example/10001", sent.getString("targetUrl"));
		assertEquals(mServer.getBaseUrl() + "/pic/user/10001.png", sent.getString("imageUrl"));

		// QZone differs from QQ: the summary uses share_content_message_txt, and imageUrl is a
		// string ArrayList rather than one string.
		assertEquals(mRoom.getString(R.string.qzone_share_success), share(ShareChannel.QZONE));
		sent = Tencent.getLastShare();
		assertEquals(mRoom.getString(R.string.share_content_message_txt, "小美"), sent.getString("summary"));
		assertEquals(Arrays.asList(mServer.getBaseUrl() + "/pic/user/10001.png"), sent.getStringArrayList("imageUrl"));
	}

	@Test
	public void tencentErrorCodesShowTheirMessages() throws Exception {
		// Each pair is {Tencent error code, expected message}. Codes -10 and 1 both give the
		// no-SD-card text, and -7 gets the generic share_failed text.
		int[][] cases = { { -10, R.string.qq_share_fail_no_sdcard }, { 1, R.string.qq_share_fail_no_sdcard },
				{ -6, R.string.qq_share_fail_file_is_wrong }, { -1, R.string.qq_share_fail_return_activity_null },
				{ -7, R.string.share_failed } };
		for (int[] c : cases) {
			// failNextShare arms an error that is used once by the next share, so it must be set
			// again before every share in the loop.
			Tencent.failNextShare(c[0]);
			// Code 1 goes through QZone and the rest through QQ, so the QZone error path is
			// covered as well.
			assertEquals(mRoom.getString(c[1]), share(c[0] == 1 ? ShareChannel.QZONE : ShareChannel.QQ));
		}
	}

	@Test
	public void weiboAuthorizesWhenNoTokenLasts() throws Exception {
		// (the post itself would go to the outside server: httpPosterPostsAMultipartForm checks it locally)
		prefs("SINA_WEIBO_ktv_TOKEN").edit().clear().commit();
		// With the token preferences cleared, a Sina Weibo share has to start AuthorizeActivity
		// for a result instead of posting.
		mRoom.shareRoom(ShareChannel.SINA_WEIBO);
		// Runs the tasks posted to the main looper, so the started activity is recorded before it
		// is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(AuthorizeActivity.class.getName(),
				shadowOf(mRoom).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// a token that has run out is asked for again
		prefs("SINA_WEIBO_ktv_TOKEN").edit().putString("access_token", "sina-token")
				.putString("expires_in", String.valueOf(System.currentTimeMillis() / 1000 - 1)).commit();
		// expires_in is stored in epoch seconds as now/1000 - 1, one second in the past, so the
		// saved token counts as expired.
		mRoom.shareRoom(ShareChannel.SINA_WEIBO);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// getNextStartedActivityForResult takes the entry off the list, so this check sees only
		// the launch from the second share.
		assertEquals(AuthorizeActivity.class.getName(),
				shadowOf(mRoom).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void httpPosterPostsAMultipartForm() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when building url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler runs on the server's thread and hands back the request's method, URI and
		// Content-Type, and its body, through this array.
		final String[] got = new String[2];
		server.createContext("/", exchange -> {
			got[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type");
			got[1] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			byte[] answer = "{\"ret\":0}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		File pic = File.createTempFile("star", ".png");
		Files.write(pic.toPath(), "PNGDATA".getBytes("UTF-8"));
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/t/add_pic";
		try {
			// openid has a null value, and the file part named pic holds a file path.
			// HttpPoster.post returns the response body.
			assertEquals("{\"ret\":0}", HttpPoster.post(url, Arrays.<NameValuePair>asList(
					new BasicNameValuePair("content", "来看小美的直播"), new BasicNameValuePair("openid", null)),
					new NameValuePair[] { new BasicNameValuePair("pic", pic.getPath()) }));
		} finally {
			// Stopping the server here also means the last post below meets a closed port, so it
			// gets no answer and returns null.
			server.stop(0);
		}
		// The boundary differs on each request, so it is cut from the text after "boundary=" (9
		// characters) and spliced into the expected body.
		String boundary = got[0].substring(got[0].indexOf("boundary=") + 9);
		assertTrue(got[0], got[0].startsWith("POST /api/t/add_pic multipart/form-data; boundary="));
		// The null openid is sent as an empty value. The file part carries the temp file's name
		// and an octet-stream type, and the body ends with the closing "--boundary--".
		assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\n来看小美的直播\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"openid\"\r\n\r\n\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + pic.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\nPNGDATA\r\n--" + boundary + "--\r\n", got[1]);
		// a server that is gone gives no answer
		assertNull(HttpPoster.post(url, Arrays.<NameValuePair>asList()));
	}

	@Test
	public void systemTrustSocketsHaveTheirHostChecked() throws Exception {
		final List<String> checked = new ArrayList<String>();
		// An empty truststore of the default type, loaded from a null stream, because only the
		// host check is under test.
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		SystemTrustSslSocketFactory factory = new SystemTrustSslSocketFactory(trustStore);
		// Only the SSLSocket overload records the host; the other overloads do nothing.
		factory.setHostnameVerifier(new X509HostnameVerifier() {
			public void verify(String host, SSLSocket ssl) { checked.add(host); }
			public void verify(String host, X509Certificate cert) {}
			public void verify(String host, String[] cns, String[] subjectAlts) {}
			public boolean verify(String host, SSLSession session) { return false; }
		});
		// the https socket laid over a connection (as HttpPoster makes) is checked for its host
		ServerSocket server = new ServerSocket(0);
		try {
			factory.createSocket(new Socket("127.0.0.1", server.getLocalPort()), "api.weibo.example", 443, true).close();
		} finally {
			server.close();
		}
		// Exactly one check was made, and it used the given host name.
		assertEquals(Arrays.asList("api.weibo.example"), checked);
	}

	@Test
	public void sharesToWeChatAndOtherApps() throws Exception {
		// WeChat is not on the device at first
		assertEquals(mRoom.getString(R.string.wechat_not_installed), share(ShareChannel.WECHAT));

		// Registering this activity with an ACTION_SEND text/plain filter makes WeChat's timeline
		// share target resolvable on the device.
		ComponentName moments = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(mRoom.getPackageManager()).addActivityIfNotPresent(moments);
		shadowOf(mRoom.getPackageManager()).addIntentFilterForActivity(moments, filter);
		mRoom.shareRoom(ShareChannel.WECHAT_FRIENDS);
		waitFor(() -> shadowOf(mRoom).peekNextStartedActivity() != null);
		Intent sent = shadowOf(mRoom).getNextStartedActivity();
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
		// The shared text is the share_content_message_txt summary, a space, then the room URL.
		assertEquals(mRoom.getString(R.string.share_content_message_txt, "小美") + " http://www.livehome.example/10001",
				sent.getStringExtra(Intent.EXTRA_TEXT));

		mRoom.shareRoom(ShareChannel.OTHER);
		waitFor(() -> shadowOf(mRoom).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(mRoom).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an inner ACTION_SEND intent that carries the same text as the WeChat
		// share.
		Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(sent.getStringExtra(Intent.EXTRA_TEXT), inner.getStringExtra(Intent.EXTRA_TEXT));
	}
}
