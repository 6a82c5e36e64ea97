/*
 * Shows a fixed help page in a WebView with JavaScript, zoom and wide-viewport overview scaling
 * enabled, and shows a progress bar while each page loads.
 */
package com.rallerex.activity.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallerex.activity.R;
import com.xiuba.lib.ui.BaseSlideClosableActivity;

public class HelpActivity extends BaseSlideClosableActivity {
	private ProgressBar mProgressBar;
	private static final String WEB_URL = "http://www.liveshow.example/notice/239?f=3g";

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebView webView = (WebView) findViewById(R.id.id_help_center_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// 设置出现缩放工具
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// With a client set, links load inside this WebView, and the progress bar is shown on
		// every page start and hidden on every finish, redirects included.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}
		});

		try {
			webView.loadUrl(WEB_URL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_help_center);
		// Looked up before initWebView, because the client's callbacks use mProgressBar as soon as
		// loading starts.
		mProgressBar = (ProgressBar) findViewById(R.id.id_help_progressbar);
		initWebView();
	}
}
