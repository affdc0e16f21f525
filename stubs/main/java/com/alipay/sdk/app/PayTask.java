// Stand-in for the Alipay SDK's payment task (com.alipay.sdk.app): the Alipay service is not
// rebuilt. pay answers the SDK's result text; every order answers resultStatus 6001 (cancelled by
// the user), and only a test's own call to answerNextOrder makes the next order answer another
// status (9000 is paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static final String CANCELLED = "6001";

	private static String nextStatus = CANCELLED;

	public PayTask(Activity activity) {
	}

	/** For tests: the resultStatus that the next order answers. */
	public static void answerNextOrder(String status) {
		nextStatus = status;
	}

	/** Blocks like the SDK's call, so it is made off the UI thread. */
	public String pay(String orderInfo) {
		String status = nextStatus;
		nextStatus = CANCELLED;
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}
