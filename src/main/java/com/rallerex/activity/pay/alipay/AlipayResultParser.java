package com.rallerex.activity.pay.alipay;

/**
 * Reads the Alipay app's result string, e.g.
 * resultStatus={9000};memo={};result={...&success="true"}.
 */
public final class AlipayResultParser {
	/** No result string, or none the app writes. */
	public static final int NO_RESULT = 0;
	/** The app answered, and the order is not paid. */
	public static final int NOT_PAID = 1;
	/** The app answered that the order is paid. */
	public static final int PAID = 2;

	private AlipayResultParser() {
	}

	public static int parseResult(String rawResult) {
		if (rawResult == null || !rawResult.contains("resultStatus={")) {
			return NO_RESULT;
		}
		return rawResult.contains("resultStatus={9000}") && rawResult.contains("success=\"true\"") ? PAID : NOT_PAID;
	}
}
