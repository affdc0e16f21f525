/*
 * Connects the app's payment flow to the Purchase SDK. The constructor sets up the shared Purchase
 * singleton with the app id and key from Payment.config and initializes it. pay() then looks up a
 * product code for the amount and sub-channel and places an order, and the result arrives in an
 * IAPPayListener. That listener closes the progress dialog, maps the SDK result code to a 0/1/2
 * status for the PayCallback, and reports the code and amount to a server through Send on a
 * background thread.
 */
package com.jallatro.pay.mm;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class MmPay extends APay {
	private static final String TAG = "XOPayment" + ":MmPay";
	IAPHandler iapHandler;
	/**
	 * Static, so every MmPay shares the last Purchase assigned by init(). If it was never
	 * assigned, the order call in pay() throws and the catch reports status 2.
	 */
	public static Purchase purchase;
	private OnPurchaseListener mListener;
	/**
	 * Endpoint for result reports. The system property mm.errorcode.url replaces this default.
	 */
	private String errorCodeUrl = System.getProperty("mm.errorcode.url", "http://203.0.113.10/androidpay/payErrorCode.jsp"); // 上传错误代码接口

	private String sdkVersion = "3.1.3";

	/**
	 * Amount of the most recent pay() call, read by the listener when it reports. A second pay()
	 * before the first result arrives changes the amount the first one reports.
	 */
	private int errorRmb;

	public MmPay(Activity context, Payment payInstance) {
		super(context, payInstance);
		init();
	}

	

	/**
	 * setAppInfo and init each have their own try, so a failure in setAppInfo still lets init run.
	 * The listener given to init is separate from the IAPPayListener created for each order.
	 */
	public void init() {
		PayLog.Log(TAG, "init..." + "context:" + context);
		try {

			IAPHandler iapHandler = new IAPHandler(context);
			mListener = new IAPListener(context, iapHandler);

			purchase = Purchase.getInstance();
			try {

				purchase.setAppInfo(Payment.config.getMMAPPID(),
						Payment.config.getMMAPPKEY(), 1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			try {
				purchase.init(context, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pay(int payNumber, int rmb, String subChannel, String xo,
			String appid, PayCallback callBack) {
		super.pay(payNumber, rmb, subChannel, xo, appid, callBack);
		PayLog.Log(TAG, "pay：rmb=" + rmb + ",xo=" + xo);
		try {

			errorRmb = rmb;
			// A null code means config has no product for this amount and sub-channel. The caller
			// gets status 2 and no order is placed.
			String payCode = Payment.config.getMMProductCode(rmb, subChannel);
			if (payCode == null) {
				paymentInstance.closeProgressDialog();
				callBack.payResult(payNumber,
						2, "计费代码获取失败！");
				return;
			}

			// When a sub-channel id is set, the order's extra string is built from it with
			// underscores turned into 'a'. For example, 'ch_01' with version code 5 gives
			// 'cha01A5'. Otherwise the string is xo, then 'A', then the version code.
			if(Payment.subChannleId!=null && !Payment.subChannleId.equals(""))
			{
				int count = 1;
				// 计费接口
				purchase.order(context, payCode, count,
						Payment.subChannleId.replace("_", "a") + "A"
								+ PubUtils.getVserionCode(context), false,
						new IAPPayListener(payNumber, callBack));
			}else{
				int count = 1;
				// 计费接口
				purchase.order(context, payCode, count,
						xo + "A" + PubUtils.getVserionCode(context), false,
						new IAPPayListener(payNumber, callBack));
			}
			
		} catch (Exception e) {
			// Any exception, including one from a null purchase, ends the attempt with status 2
			// and the exception text.
			e.printStackTrace();
			paymentInstance.closeProgressDialog();
			callBack.payResult(payNumber, 2, "订购失败：" + e);
		}

	}

	/**
	 * Builds a GET URL from the endpoint plus these values: amount, code, status, device model
	 * with spaces removed, OS release, appid, IMEI, SDK version and version code. It fetches that
	 * URL on a new thread and passes the reply to PubUtils.parseJson.
	 */
	public void Send(int code, int status, int money, String imei, String memo) {

		StringBuffer sb = new StringBuffer(errorCodeUrl);
		sb.append("?amount=" + money);
		sb.append("&code=" + code);
		sb.append("&status=" + status);
		sb.append("&phoneName=" + Build.MODEL.replace(" ", ""));
		sb.append("&androidVersion=" + Build.VERSION.RELEASE);
		sb.append("&appid=" + appid);
		sb.append("&imei=" + imei);
		sb.append("&sdkVersion=" + sdkVersion);
		sb.append("&versionCode=" + PubUtils.getVserionCode(context));

		Log.v(TAG, "Send:" + sb.toString());
		Runnable sendRunnable = new Runnable() {

			@Override
			public void run() {
				HttpConnect httpc = new HttpConnect(sb.toString());
				String ret = httpc.Connect();
				PubUtils.parseJson(ret);
			}
		};
		Thread t = new Thread(sendRunnable);
		t.start();

	}

	/**
	 * Per-order listener that holds the payNumber and callback, so each result goes back to the
	 * request that started it. Only onBillingFinish does any work.
	 */
	class IAPPayListener implements OnPurchaseListener  {

		int payNumber;
		PayCallback payCallback;

		public IAPPayListener(int payNumber, PayCallback payCallback) {
			this.payNumber = payNumber;
			this.payCallback = payCallback;
		}

		@Override
		public void onInitFinish(int code) {
			
		}



		@Override
		public void onAfterApply() {
			
		}



		@Override
		public void onAfterDownload() {
			
		}



		@Override
		public void onBeforeApply() {
			
		}



		@Override
		public void onBeforeDownload() {
			
		}



		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			paymentInstance.closeProgressDialog();
			PayLog.Log(TAG, "billing finish, status code = " + code);
			String result = "订购成功";

			// Codes 102, 104 and 1001 count as success: callback status 0, report status 2. Code
			// 401 is a cancel: callback 1, report -2. Any other code is a failure: callback 2 with
			// 'ErrorCode:' plus the code, report -1.
			if (code == 102 || code == 104 || code == 1001) {
				payCallback.payResult(payNumber,
						0, result);
				Send(code, 2, errorRmb, PubUtils.getImei(context), result);
			} else

			if(code==401){
				result = "订购取消";
				Send(code, -2, errorRmb, PubUtils.getImei(context), result);
				payCallback.payResult(payNumber,
						1, result);
			}else	
			{
				Send(code, -1, errorRmb, PubUtils.getImei(context), result);
				// This reason text only reaches the log line below; the callback gets the numeric
				// code.
				result = "订购失败：" + Purchase.getReason(code);
				payCallback.payResult(payNumber,
						2, "ErrorCode:" + code);
			}

			
			PayLog.Log(TAG, "billing finish:" + result);
		}

		@Override
		public void onQueryFinish(int arg0, HashMap arg1) {
			
		}

		@Override
		public void onUnsubscribeFinish(int arg0) {
			
		}

	}

}
