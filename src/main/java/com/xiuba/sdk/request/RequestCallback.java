package com.xiuba.sdk.request;

/**
 * Receives a request's parsed result on the main thread.
 */
public interface RequestCallback<T extends BaseResult> {
	void onSuccess(T result);

	void onFailure(T result);
}
