package com.xiuba.sdk.request;

/**
 * A request sent with GET, its parameters in the query.
 */
public class GetRequest<T extends BaseResult> extends RequestBuilder<T> {
	public GetRequest(Class<T> resultClass, String baseUrl, String path) {
		super(resultClass, baseUrl, path, false);
	}
}
