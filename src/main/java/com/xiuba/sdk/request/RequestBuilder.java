/*
 * Grows the URL from base, path and encoded segments; parameters keep insertion order and become
 * the query of a GET or the form body of a POST. executeSync always returns a result object,
 * falling back to a fresh instance of the result class when the exchange or parsing fails; execute
 * runs it on a shared pool and delivers it on the main thread.
 */
package com.xiuba.sdk.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.xiuba.sdk.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request to the API server: base URL, path segments and parameters. execute() sends it on a
 * worker thread, parses the JSON answer into the result class and calls back on the main thread:
 * onSuccess when the answer's code is 1, onFailure otherwise.
 */
public class RequestBuilder<T extends BaseResult> {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Gson GSON = new Gson();

	private final Class<T> mResultClass;
	private final StringBuilder mUrl;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final boolean mPost;

	public RequestBuilder(Class<T> resultClass, String baseUrl, String path) {
		this(resultClass, baseUrl, path, false);
	}

	protected RequestBuilder(Class<T> resultClass, String baseUrl, String path, boolean post) {
		mResultClass = resultClass;
		mUrl = new StringBuilder(baseUrl);
		mPost = post;
		if (path != null && path.length() > 0) {
			// one slash between base and path, also for a path given with its own
			mUrl.append('/').append(path.startsWith("/") ? path.substring(1) : path);
		}
	}

	public RequestBuilder<T> appendPath(Object segment) {
		mUrl.append('/').append(encode(String.valueOf(segment)));
		return this;
	}

	public RequestBuilder<T> addParam(String name, Object value) {
		// Null values are dropped; a repeated name replaces the value but keeps its first place in
		// the order.
		if (value != null) {
			mParams.put(name, String.valueOf(value));
		}
		return this;
	}

	public void execute(final RequestCallback<? super T> callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final T result = executeSync();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no callback the request is still sent; its result is just not
						// delivered.
						if (callback == null) {
							return;
						}
						// The result is never null, since executeSync falls back to a fresh
						// instance, whose code 0 lands in onFailure.
						if (result.isSuccess()) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(result);
						}
					}
				});
			}
		});
	}

	/** Sends the request on the calling thread; a connection failure gives a result that says so. */
	public T executeSync() {
		String query = buildQuery();
		String url = mUrl.toString();
		// A GET without parameters gets no "?"; a POST sends the same encoded string as its body.
		if (!mPost && query.length() > 0) {
			url += "?" + query;
		}
		String body;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (mPost) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			try {
				// An error HTTP status makes getInputStream throw, so it is reported like a failed
				// connection.
				body = StringUtil.readString(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			T result = newResult();
			result.setUnableConnectServer(true);
			return result;
		}
		try {
			T result = GSON.fromJson(body, mResultClass);
			// Gson gives null for an empty body, and malformed JSON throws; both become a fresh
			// result with code 0, not marked as unreachable.
			return result != null ? result : newResult();
		} catch (RuntimeException e) {
			return newResult();
		}
	}

	private T newResult() {
		try {
			return mResultClass.newInstance();
		} catch (Exception e) {
			// The result class needs an accessible no-argument constructor.
			throw new IllegalStateException(e);
		}
	}

	private String buildQuery() {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : mParams.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		return query.toString();
	}

	private static String encode(String text) {
		try {
			// URLEncoder writes a space as "+", turned into "%20" here; a literal plus is already
			// "%2B", so "a b+c" becomes "a%20b%2Bc".
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
