package com.jallatro.pay;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the pay channels. pay keeps the order's price, xo and appid for the channel's listeners
 * and its Send report.
 */
public class APay {

	protected Activity context;
	protected Payment paymentInstance;
	protected int rmb;
	protected String xo;
	protected String appid;

	public APay(Activity context, Payment paymentInstance) {
		this.context = context;
		this.paymentInstance = paymentInstance;
	}

	public void pay(int payNumber, int rmb, String codeType, String xo, String appid, PayCallback payCallback) {
		this.rmb = rmb;
		this.xo = xo;
		this.appid = appid;
	}

	/** Tells the Payment the time of a paid order. */
	public void updatePayTimes() {
		paymentInstance.updatePayTimes(System.currentTimeMillis());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
