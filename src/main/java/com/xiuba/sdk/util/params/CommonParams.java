package com.xiuba.sdk.util.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters every client sends; "f" is the channel the app was published through: the setting
 * "app.channel", by default "official".
 */
public final class CommonParams {
	private static final Map<String, String> PARAMS = new HashMap<String, String>();

	static {
		PARAMS.put("f", System.getProperty("app.channel", "official"));
	}

	private CommonParams() {
	}

	public static Map<String, String> getParams() {
		return PARAMS;
	}
}
