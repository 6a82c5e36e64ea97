/*
 * Gson fills code and msg from the answer's fields of those names; a result built with no answer
 * keeps code 0, so isSuccess is false.
 */
package com.xiuba.sdk.request;

import java.io.Serializable;

/**
 * The server's answer: {"code":1,"msg":...,"data":...}; subclasses declare their data.
 */
public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int CODE_SUCCESS = 1;

	private int code;
	private String msg;
	/**
	 * transient keeps this out of Gson parsing and Java serialization; only this package sets it.
	 */
	private transient boolean mUnableConnectServer;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return msg;
	}

	public boolean isSuccess() {
		return code == CODE_SUCCESS;
	}

	public boolean isUnableConnectServer() {
		return mUnableConnectServer;
	}

	void setUnableConnectServer(boolean unable) {
		mUnableConnectServer = unable;
	}
}
