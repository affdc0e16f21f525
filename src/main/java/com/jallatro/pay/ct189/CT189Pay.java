/*
 * APay backend built on EgamePay, which it initializes in the constructor. pay looks up a product
 * code in Payment.config for rmb and codeType and passes it to EgamePay.pay under the key
 * toolsAlias. The listener closes the progress dialog and reports 0 for success, 1 for cancel or 2
 * for failure. Send then reports the order to the configured notify URL on a background thread.
 * orderid is one field that each pay overwrites and the listener reads, so overlapping payments
 * report the latest value.
 */
package com.jallatro.pay.ct189;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.jallatro.pay.APay;
import com.jallatro.pay.PayCallback;
import com.jallatro.pay.Payment;
import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CT189Pay extends APay {

	private static final String TAG = "XOPayment:CT189Pay";
	String orderid;

	public CT189Pay(Activity activity, Payment paymentInstance) {
		super(activity, paymentInstance);
		init();
	}

	public void init() {
		PayLog.Log(TAG, "init...");
		EgamePay.init(context);
	}

	@Override
	public void pay(int payNumber, int rmb, String codeType, String xo, String
			appid, PayCallback payCallback) {
		super.pay(payNumber, rmb, codeType, xo, appid, payCallback);
		PayLog.Log(TAG, "pay：rmb=" + rmb + ",xo=" + xo);

		String payCode = Payment.config.getCT189ProductCode(rmb, codeType);
		// Computed before the null check, so even a failed lookup overwrites orderid.
		orderid = getOrderId(xo);
		// With no product code, EgamePay is never called; the dialog closes and the caller gets
		// code 2.
		if (payCode == null) {
			paymentInstance.closeProgressDialog();
			payCallback.payResult(payNumber, 2, "计费代码获取失败！");
		} else {
			HashMap<String, String> payParams = new HashMap<String, String>();
			payParams.put("toolsAlias", payCode);
			EgamePay.pay(context, payParams, new IEgamePayListener(payNumber,
					payCallback));
		}
	}

	/**
	 * Joins xo, "_" and a 14-digit timestamp before PubUtils.strLen2 with 24; for xo "abc" the
	 * input is 18 characters.
	 */
	private String getOrderId(String xo) {
		Format format = new SimpleDateFormat("yyyyMMddHHmmss");
		return PubUtils.strLen2(xo + "_" + format.format(new Date()), 24);
	}

	class IEgamePayListener implements EgamePayListener {
		int payNumber;
		PayCallback payCallback;

		public IEgamePayListener(int payNumber, PayCallback payCallback) {
			this.payNumber = payNumber;
			this.payCallback = payCallback;
		}

		@Override
		public void payCancel(Map<String, String> params) {
			paymentInstance.closeProgressDialog();
			String result = "订购取消";
			String alias = params.get("toolsAlias");
			PayLog.Log(TAG, "IEgamePayListener payCancel:" + alias);
			payCallback.payResult(payNumber, 1, result);
			// Reports status -2 for cancel, while payFailed sends -1 with the error code as memo
			// and paySuccess sends 2.
			Send(orderid, alias, -2, rmb + "", PubUtils.getImei(context), "",
					xo + "", xo + "", xo + "");
		}

		@Override
		public void payFailed(Map<String, String> params, int errorInt) {
			paymentInstance.closeProgressDialog();
			String result = "订购失败";
			String alias = params.get("toolsAlias");
			PayLog.Log(TAG, "IEgamePayListener payFailed:" + alias + ",code:"
					+ errorInt);
			payCallback.payResult(payNumber, 2, result);
			Send(orderid, alias, -1, rmb + "", PubUtils.getImei(context),
					errorInt + "", xo + "", xo + "", xo + "");
		}

		@Override
		public void paySuccess(Map<String, String> params) {
			paymentInstance.closeProgressDialog();
			String result = "订购成功";
			String alias = params.get("toolsAlias");
			PayLog.Log(TAG, "IEgamePayListener paySuccess:" + alias);
			payCallback.payResult(payNumber, 0, result);
			Send(orderid, alias, 2, rmb + "", PubUtils.getImei(context), "",
					xo + "", xo + "", xo + "");
			// Only a successful payment updates the pay time here.
			updatePayTimes();
		}
	}

	/**
	 * When subChannleId holds an underscore, its first two parts replace userid and toicp; "a_b"
	 * gives "a" and "b", while "a" keeps the passed values and any parts after the second are
	 * ignored.
	 */
	public void Send(String orderid, String code, int status, String money,
			String imei, String memo, String userid, String appid, String toicp) {
		final StringBuffer sb = new StringBuffer(
				Payment.config.getCT189PayClientNotifyUrl());
		if (Payment.subChannleId != null && !Payment.subChannleId.equals("")) {
			String[] subchannel = Payment.subChannleId.split("_");
			if (subchannel.length > 1) {
				userid = subchannel[0];
				toicp = subchannel[1];
			}
		}
		sb.append("?amount=" + money);
		sb.append("&code=" + code);
		sb.append("&status=" + status);
		sb.append("&orderid=" + orderid);
		sb.append("&userid=" + userid);
		sb.append("&appid=" + appid);
		sb.append("&imei=" + imei);
		sb.append("&toicp=" + toicp);
		// memo is the only value that is URL-encoded; the others are appended as they are.
		sb.append("&memo=" + PubUtils.urlEncodeUTF(memo));
		sb.append("&versionCode=" + PubUtils.getVserionCode(context));
		// The signature is the MD5 of the fields and the app key joined with no separators, in
		// this exact order.
		String key = PubUtils.MD5(money + code + status + orderid + userid
				+ appid + Payment.config.getCT189PayAppKey());
		sb.append("&key=" + key);

		PayLog.Log(TAG, "Send:" + sb.toString());
		Runnable sendRunnable = new Runnable() {
			public void run() {
				HttpConnect httpc = new HttpConnect(sb.toString());
				String ret = httpc.Connect();
				PubUtils.parseJson(ret);
			}
		};
		// Runs on a new thread because Android forbids network calls on the main thread; the
		// parsed response never reaches the caller.
		Thread t = new Thread(sendRunnable);
		t.start();
	}
}
