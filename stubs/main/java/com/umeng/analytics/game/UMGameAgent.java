// Stand-in for the Umeng game analytics agent (com.umeng.analytics.game): the analytics service is
// not rebuilt. It sends nothing and keeps each call it received, in order, for tests to read.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UMGameAgent {

	/** Each call received, as "name arguments". */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	public static void init(Context context) {
		received.add("init");
	}

	public static void onResume(Context context) {
		received.add("onResume");
	}

	public static void onPause(Context context) {
		received.add("onPause");
	}

	public static void onEvent(Context context, String eventId) {
		received.add("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		received.add("onEvent " + eventId + " " + map);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		received.add("onEventValue " + eventId + " " + map + " " + value);
	}

	public static void onEventBegin(Context context, String eventId) {
		received.add("onEventBegin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		received.add("onEventEnd " + eventId);
	}

	public static void onKVEventBegin(Context context, String eventId, Map<String, String> map, String flag) {
		received.add("onKVEventBegin " + eventId + " " + map + " " + flag);
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
		received.add("onKVEventEnd " + eventId + " " + flag);
	}

	public static void onPageStart(String viewName) {
		received.add("onPageStart " + viewName);
	}

	public static void onPageEnd(String viewName) {
		received.add("onPageEnd " + viewName);
	}
}
