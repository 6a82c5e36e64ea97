package com.xiuba.lib.model;

import com.xiuba.sdk.request.BaseResult;

import java.util.HashMap;

/**
 * The server's properties for the app, by name (the first-recharge tip "first_charge_Marquee_tip").
 */
public class PropertiesResult extends BaseResult {
	private HashMap<String, String> data;

	public HashMap<String, String> getData() {
		return data;
	}
}
