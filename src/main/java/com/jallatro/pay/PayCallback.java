package com.jallatro.pay;

/**
 * The answer to an order. code: 0 paid, 1 cancelled, 2 failed, 3 refused as too soon after the
 * last order.
 */
public interface PayCallback {
	public void payResult(int payNumber, int code, String msg);
}
