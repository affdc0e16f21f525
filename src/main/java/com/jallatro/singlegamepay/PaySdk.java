package com.jallatro.singlegamepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;

/** The game's entry to Payment: orders are handed to it on the main thread through mHandler. */
public class PaySdk {

	public static Handler mHandler;
	private static Payment payment;
	private static int payNumber = 0;

	public static void initPay(Activity activity, int ctOpenPay) {
		mHandler = new Handler(Looper.getMainLooper());
		payment = Payment.getInstance(activity, ctOpenPay);
	}

	/** Hands the order to Payment, whose answer reaches the callback. */
	public static void showPaySDK(String xo, int rmb, String codeType, PayCallback payCallback) {
		payment.pay(++payNumber, rmb, codeType, xo, payCallback);
	}
}
