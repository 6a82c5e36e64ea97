package com.xiuba.lib.api;

import com.xiuba.sdk.request.BaseResult;
import com.xiuba.sdk.request.RequestCallback;

/**
 * The app's callback for a request's result.
 */
public interface ResultCallback<T extends BaseResult> extends RequestCallback<T> {
}
