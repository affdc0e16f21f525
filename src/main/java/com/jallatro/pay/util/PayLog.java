/*
 * Writes payment SDK log lines at Android's info level.
 */
package com.jallatro.pay.util;

public class PayLog {
	public static void Log(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
