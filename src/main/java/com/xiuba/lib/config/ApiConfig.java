package com.xiuba.lib.config;

/**
 * Where the API server is: the setting "api.base.url", by default this machine.
 */
public final class ApiConfig {
	private static String sBaseUrl = System.getProperty("api.base.url", "http://localhost:8080");

	private ApiConfig() {
	}

	/** The server's base URL, without a trailing slash. */
	public static String getBaseUrl() {
		return sBaseUrl;
	}

	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}

	/** Where the Tenpay service APK is looked for when the service is missing. */
	public static String getTenpayApkDir() {
		return System.getProperty("java.io.tmpdir");
	}

	public static String getTenpayApkName() {
		return "tenpay_service.apk";
	}

	/** Where saved photos go: the pictures folder. */
	public static String getPhotoSaveDir() {
		return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getPath();
	}
}
