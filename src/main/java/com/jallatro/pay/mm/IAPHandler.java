/*
 * Runs on the main looper and logs the MM SDK's init result code together with the SDK's own text
 * for that code. It ignores every other message.
 */
package com.jallatro.pay.mm;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.jallatro.pay.util.PayLog;

import mm.purchasesdk.Purchase;

/** Logs what the MM SDK answered to its init. */
public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	private static final String TAG = "XOPayment:IAPHandler";

	public IAPHandler(Activity context) {
		// Tied to the activity's main looper, so messages from SDK threads are handled on the UI
		// thread.
		super(context.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == INIT_FINISH) {
			PayLog.Log(TAG, "init finish: " + msg.arg1 + " " + Purchase.getReason(msg.arg1));
		}
	}
}
