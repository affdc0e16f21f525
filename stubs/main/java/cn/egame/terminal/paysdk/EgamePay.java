// Stand-in for China Telecom's Egame billing SDK (cn.egame.terminal.paysdk): the carrier's billing
// service is not rebuilt. Every order answers payCancel through the listener the caller gave; only
// a test's own call to answerNextOrderPaid makes the next order answer paySuccess.
package cn.egame.terminal.paysdk;

import android.content.Context;

import java.util.Map;

public class EgamePay {

	private static boolean nextOrderPaid;

	/** For tests: the next order answers paySuccess. */
	public static void answerNextOrderPaid() {
		nextOrderPaid = true;
	}

	public static void init(Context context) {
	}

	public static void pay(Context context, Map<String, String> params, EgamePayListener listener) {
		boolean paid = nextOrderPaid;
		nextOrderPaid = false;
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payCancel(params);
		}
	}
}
