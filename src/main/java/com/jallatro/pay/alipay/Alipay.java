/*
 * The Alipay pay channel. pay records the order in APay, builds a 24-character order id and the
 * order string, and runs the SDK's PayTask on a worker thread. It then moves back to the UI thread
 * to close Payment's progress dialog and report to the PayCallback. resultStatus takes the status
 * code out of the SDK's reply; 9000 counts as paid and also records the pay time, 6001 as
 * cancelled, and anything else as failed.
 */
package com.jallatro.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Alipay extends APay {

	private static final String TAG = "XOPayment:Alipay";

	public Alipay(Activity context, Payment paymentInstance) {
		super(context, paymentInstance);
	}

	@Override
	public void pay(final int payNumber, int rmb, String codeType, String xo, String appid,
			final PayCallback payCallback) {
		super.pay(payNumber, rmb, codeType, xo, appid, payCallback);
		PayLog.Log(TAG, "pay：rmb=" + rmb + ",xo=" + xo);
		// The timestamp has 14 digits, so after the underscore only xo values of up to 9
		// characters survive the cut in full; a 12-character xo loses the last 3 timestamp digits.
		String orderId = PubUtils.strLen2(xo + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), 24);
		// rmb is in fen, and the fee is sent in yuan as a float: 600 becomes "6.0" and 1 becomes
		// "0.01".
		final String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + codeType + "\"&total_fee=\""
				+ (rmb / 100.0f) + "\"";
		// The SDK's pay blocks until the user is done, so it runs off the UI thread.
		new Thread(new Runnable() {
			public void run() {
				final String status = resultStatus(new PayTask(context).pay(orderInfo));
				context.runOnUiThread(new Runnable() {
					public void run() {
						// The dialog is closed before the callback, on every outcome.
						paymentInstance.closeProgressDialog();
						PayLog.Log(TAG, "resultStatus=" + status);
						// Only a paid order calls updatePayTimes, so cancelled and failed attempts
						// do not count toward the pay-times record.
						if ("9000".equals(status)) {
							payCallback.payResult(payNumber, 0, "订购成功");
							updatePayTimes();
						} else if ("6001".equals(status)) {
							payCallback.payResult(payNumber, 1, "订购取消");
						} else {
							// This also covers an empty status, where the reply had no
							// resultStatus; the status is added to the message.
							payCallback.payResult(payNumber, 2, "订购失败：" + status);
						}
					}
				});
			}
		}).start();
	}

	/** The status in the SDK's answer "resultStatus={9000};memo={...};result={...}". */
	private static String resultStatus(String result) {
		String key = "resultStatus={";
		// A null reply or one without the key gives "", which pay treats as a failure.
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		// For example, "resultStatus={6001};memo={}" gives start just after the brace and returns
		// "6001".
		return result.substring(start, result.indexOf('}', start));
	}
}
