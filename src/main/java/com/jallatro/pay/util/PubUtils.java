package com.jallatro.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.jallatro.pay.Payment;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

public class PubUtils {

	private static final String TAG = "XOPayment:PubUtils";

	/**
	 * The SIM's operator, from the IMSI's MCC and MNC: 1 China Mobile, 2 China Unicom, 3 China
	 * Telecom, 0 for no SIM or another operator.
	 */
	public static int getIMSI(Context context) {
		String imsi = null;
		try {
			imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			PayLog.Log(TAG, "no IMSI: " + e);
		}
		if (imsi == null) {
			return 0;
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return 1;
		}
		if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			return 2;
		}
		if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return 3;
		}
		return 0;
	}

	public static boolean simCardReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** 0 for text that is not a number. */
	public static int parseInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The game id of the pay config, "" without one. */
	public static String getGameID(Context context) {
		return Payment.config == null || Payment.config.GameId == null ? "" : Payment.config.GameId;
	}

	/** The app id that Payment read, "" without one. */
	public static String getAppID(Context context) {
		return Payment.appid == null ? "" : Payment.appid;
	}

	/** The lowercase hex MD5 of the text's UTF-8 bytes. */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text cut to at most len characters. */
	public static String strLen2(String text, int len) {
		return text.length() > len ? text.substring(0, len) : text;
	}

	/** The device id, "" when it can't be read. */
	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String urlEncodeUTF(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** The app's versionCode, 0 when it can't be read. */
	public static int getVserionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Parses and logs a server's reply; null when there is none or it is not JSON. */
	public static JSONObject parseJson(String reply) {
		PayLog.Log(TAG, "server reply: " + reply);
		try {
			return new JSONObject(reply);
		} catch (Exception e) {
			PayLog.Log(TAG, "reply is not JSON: " + reply);
			return null;
		}
	}
}
