package com.xiuba.lib.model;

import java.io.Serializable;

/**
 * A user's coins (bought, spent) and beans (earned from gifts).
 */
public class Finance implements Serializable {
	private long coin_count;
	private long coin_spend_total;
	private long bean_count;
	private long bean_count_total;

	public long getCoinCount() {
		return coin_count;
	}

	public void setCoinCount(long coinCount) {
		coin_count = coinCount;
	}

	public long getCoinSpendTotal() {
		return coin_spend_total;
	}

	/** Sets the total spent; the callers pass the new total (and true, for a spend just made). */
	public void setCoinSpendTotal(long coinSpendTotal, boolean spent) {
		coin_spend_total = coinSpendTotal;
	}

	public long getBeanCount() {
		return bean_count;
	}

	public void setBeanCount(long beanCount) {
		bean_count = beanCount;
	}

	public long getBeanCountTotal() {
		return bean_count_total;
	}
}
