/*
 * Runs a payment through the Unicom SDK's Utils singleton. pay() looks up a product number and
 * name for the amount and sub-channel, builds an order id, and starts the SDK payment with a
 * PayResultListener. The listener closes the progress dialog, maps the SDK flag to a 0/1/2 status
 * for the PayCallback, and reports the outcome to a notify URL from Payment.config. That report
 * carries an MD5 key and is sent on a background thread. The order id lives in a field shared by
 * pay() and the listener, so a report uses the id from the latest pay() call.
 */
package com.jallatro.pay.unicomwopay;

import android.app.Activity;

import com.unicom.dcLoader.Utils;
import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UnicomWoPay extends APay {

	private static final String TAG = "XOPayment" + ":UnicomWoPay";
	String orderid;

	public UnicomWoPay(Activity context, Payment payInstance) {
		super(context, payInstance);
		init();
	}

	public void init() {
		PayLog.Log(TAG, "init...");
	}

	@Override
	public void pay(int payNumber, int rmb, String subChannel, String xo,
			String appid, PayCallback callBack) {
		super.pay(payNumber, rmb, subChannel, xo, appid, callBack);
		String payCode = Payment.config.getUnicomWoProductNum(rmb, subChannel);
		String payName = Payment.config.getUnicomWoProductName(rmb, subChannel);
		PayLog.Log(TAG, "pay：rmb=" + rmb + ",xo=" + xo + ",payCode="
				+ payCode + ",payName" + payName);

		// The order id is built before the null check, so a failed lookup still replaces the
		// stored id.
		orderid = getOrderId(xo);

		// Both number and name are required, though only the number goes to the SDK. If either is
		// missing, the caller gets status 2.
		if (payCode == null || payName == null) {
			paymentInstance.closeProgressDialog();
			callBack.payResult(payNumber,
					2, "计费代码获取失败！");
			return;
		}

		 Utils.getInstances().pay(context, payCode, new PayResultListener(payNumber, callBack));
	}

	// 商户交易号规则
	private String getOrderId(String xo) {
		// Appends the current local time as yyyyMMddHHmmss after an underscore. For example, xo
		// 'g1' gives 'g1_' plus 14 digits, 17 characters in all, which PubUtils.strLen2 then
		// handles with the limit 24.
		Format format = new SimpleDateFormat("yyyyMMddHHmmss");
		return PubUtils.strLen2(xo + "_" + format.format(new Date()), 24);
	}

	/**
	 * Builds the notify URL from amount, code, status, order id, user id, appid, IMEI, toicp, the
	 * URL-encoded memo and the version code. It then fetches the URL on a new thread.
	 */
	public void Send(String orderid, String code, int status, String money,
			String imei, String memo, String userid, String appid, String toicp) {

		StringBuffer sb = new StringBuffer(Payment.config.getUnicomWoPayClientNotifyUrl());
		sb.append("?amount=" + money);
		sb.append("&code=" + code);
		sb.append("&status=" + status);
		sb.append("&orderid=" + orderid);
		sb.append("&userid=" + userid);
		sb.append("&appid=" + appid);
		sb.append("&imei=" + imei);
		sb.append("&toicp=" + toicp);
		sb.append("&memo=" + PubUtils.urlEncodeUTF(memo));
		sb.append("&versionCode=" + PubUtils.getVserionCode(context));
		// The key is the MD5 of money, code, status, orderid, userid and appid joined in that
		// order, followed by the app key from config. Changing the order or any of these values
		// changes the key.
		String key = PubUtils.MD5(money + code + status + orderid + userid
				+ appid + Payment.config.getUnicomWoPayAppKey());
		sb.append("&key=" + key);

		PayLog.Log(TAG, "Send:" + sb.toString());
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

	class PayResultListener implements Utils.UnipayPayResultListener {

		int payNumber;
		PayCallback payCallback;

		public PayResultListener(int payNumber, PayCallback payCallback) {
			this.payNumber = payNumber;
			this.payCallback = payCallback;
		}

		@Override
		public void PayResult(String paycode, int flag, int flag2, String error) {
			paymentInstance.closeProgressDialog();
			PayLog.Log(TAG, "UnipayPayResultListener:" + paycode
					+ ":flag=" + flag + ",flag2=" + flag2 + ":error:" + error);
			String result = "订购成功";
			// Flag 1 is success: callback 0, report 2. Flag 2 is failure: callback 2, report -1.
			// Flag 3 is a cancel: callback 1, report -2. Any other flag is unknown: callback 2,
			// report -3. Every branch sends the error text followed by flag2 as memo, and passes
			// xo as userid, appid and toicp.
			switch (flag) {
			case 1:
				payCallback.payResult(payNumber,
						0, result);
				Send(orderid, paycode, 2, "" + rmb,
						PubUtils.getImei(context), error + flag2, "" + xo,
						"" + xo, "" + xo);
				break;
			case 2:
				result = "订购失败";
				payCallback
						.payResult(payNumber, 2, result);
				Send(orderid, paycode, -1, "" + rmb,
						PubUtils.getImei(context), error + flag2, "" + xo,
						"" + xo, "" + xo);
				break;
			case 3:
				result = "订购取消";
				payCallback.payResult(payNumber, 1,
						result);
				Send(orderid, paycode, -2, "" + rmb,
						PubUtils.getImei(context), error + flag2, "" + xo,
						"" + xo, "" + xo);
				break;
			default:
				result = "未知错误";
				payCallback.payResult(payNumber, 2, result);
				Send(orderid, paycode, -3, "" + rmb,
						PubUtils.getImei(context), error + flag2, "" + xo,
						"" + xo, "" + xo);
				break;
			}
		}
	}

}
