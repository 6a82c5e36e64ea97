package com.xiuba.sdk.request;

/**
 * A request sent with POST, its parameters as a form.
 */
public class PostRequest<T extends BaseResult> extends RequestBuilder<T> {
	public PostRequest(Class<T> resultClass, String baseUrl, String path) {
		super(resultClass, baseUrl, path, true);
	}
}
