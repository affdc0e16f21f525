// Stand-in for China Unicom's Wo billing SDK (com.unicom.dcLoader): the carrier's billing service
// is not rebuilt. Every order answers flag 3 (cancelled) through the listener the caller gave; only
// a test's own call to answerNextOrder makes the next order answer another flag (1 is paid).
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {

	public static final int PAY_CANCELLED = 3;

	private static Utils instance;
	private static int nextOrderFlag = PAY_CANCELLED;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int flag2, String error);
	}

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/** For tests: the flag that the next order answers. */
	public static void answerNextOrder(int flag) {
		nextOrderFlag = flag;
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		int flag = nextOrderFlag;
		nextOrderFlag = PAY_CANCELLED;
		listener.PayResult(payCode, flag, 0, flag == 1 ? "" : "cancel");
	}
}
