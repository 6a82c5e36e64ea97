/*
 * Fixed set of allowed top-up amounts, each enum constant carrying its own integer value.
 */
package com.rallerex.activity.pay.amount;

/**
 * 限定充值金额
 *
 */
public final class PayAmounts {

	public enum Amount {

		FIVE(5), TEN(10), FIFTEEN(15), TWENTY(20), THIRTY(30);

		private int value;

		private Amount(int value) {
			this.value = value;

		}

		public final int getValue() {
			return value;
		}
	}
}
