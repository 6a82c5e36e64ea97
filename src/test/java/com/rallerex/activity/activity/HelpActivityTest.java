/*
 * Checks two simple screens under Robolectric: the help screen's web view loads a fixed page and
 * shows its progress bar only between the page's start and finish callbacks, and the deleted-topic
 * screen shows its action bar title and its message.
 */
package com.rallerex.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.rallerex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void loadsHelpPageWithProgressWhileLoading() {
		HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
		WebView webView = (WebView) activity.findViewById(R.id.id_help_center_webview);
		View progress = activity.findViewById(R.id.id_help_progressbar);
		assertEquals("http://www.liveshow.example/notice/239?f=3g", shadowOf(webView).getLastLoadedUrl());

		// Robolectric runs no real page load, so the test calls the registered client's callbacks
		// itself, in the order a load would make them.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void deletedTopicShowsLayoutAndTitle() {
		DeletedTopicActivity activity = Robolectric.setupActivity(DeletedTopicActivity.class);
		assertEquals(activity.getString(R.string.family_topic), activity.getSupportActionBar().getTitle());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The message is found as the first child of the content frame's first child, so any
		// change to the layout's nesting breaks this lookup.
		TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.topic_deleted), text.getText().toString());
	}
}
