package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for Tencent's QQ connect SDK (old form): how a QQ sign-in ended.
 */
public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
