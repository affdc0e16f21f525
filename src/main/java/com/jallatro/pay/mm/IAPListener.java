/*
 * Passes on only the init result, as an INIT_FINISH message to IAPHandler; billing, query,
 * unsubscribe and the apply and download hooks do nothing. The MM SDK may call it from its own
 * thread, so the handler moves the logging onto the main thread.
 */
package com.jallatro.pay.mm;

import android.app.Activity;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/** The MM SDK's init listener: it passes the init result to the handler. */
public class IAPListener implements OnPurchaseListener {

	private final IAPHandler iapHandler;

	public IAPListener(Activity context, IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitFinish(int code) {
		// The result code goes in arg1 and arg2 is unused (0); sendToTarget queues the message on
		// the handler's looper.
		iapHandler.obtainMessage(IAPHandler.INIT_FINISH, code, 0).sendToTarget();
	}

	@Override
	public void onBillingFinish(int code, HashMap result) {
	}

	@Override
	public void onQueryFinish(int code, HashMap result) {
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onAfterDownload() {
	}
}
