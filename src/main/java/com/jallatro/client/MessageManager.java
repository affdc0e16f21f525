/*
 * Keeps one shared sender for the publisher's message server. init stores the context, game id,
 * app id and sign; after that, each postMsg turns its fields into a URL-encoded query and hands it
 * to post. post adds the shared ids and the device id, then sends a GET on a new thread. The reply
 * is only logged, and the caller gets nothing back.
 */
package com.jallatro.client;

import android.content.Context;

import com.jallatro.pay.util.HttpConnect;
import com.jallatro.pay.util.PayLog;
import com.jallatro.pay.util.PubUtils;

/**
 * Posts the game's messages (logins, purchases, quitting) to the publisher's message server, each
 * with the game id, app id, sign and device id, off the UI thread.
 */
public class MessageManager {

	private static final String TAG = "MessageManager";
	private static final String SERVER_URL = "http://203.0.113.10:86/GameServer/message";
	/**
	 * Created lazily under the class lock, so concurrent first calls still get the same object.
	 */
	private static MessageManager instance;

	private Context context;
	private int gameId;
	private String appId;
	private String sign;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * Should be called before postMsg: until then gameId is 0, appId and sign are encoded as "",
	 * and getImei has no context to read from, so it gives "".
	 */
	public void init(Context context, int gameId, String appId, String sign) {
		this.context = context;
		this.gameId = gameId;
		this.appId = appId;
		this.sign = sign;
	}

	public void postMsg(String messageId, String data) {
		// urlEncodeUTF turns a null field into "", so a missing value is still sent as an empty
		// parameter.
		post("msgid=" + PubUtils.urlEncodeUTF(messageId) + "&data=" + PubUtils.urlEncodeUTF(data));
	}

	public void postMsg(String messageId, String itemId, String price, String priceStatus, String describe) {
		post("msgid=" + PubUtils.urlEncodeUTF(messageId) + "&itemid=" + PubUtils.urlEncodeUTF(itemId)
				+ "&price=" + PubUtils.urlEncodeUTF(price) + "&status=" + PubUtils.urlEncodeUTF(priceStatus)
				+ "&describe=" + PubUtils.urlEncodeUTF(describe));
	}

	private void post(String message) {
		// A "message.server.url" system property, when set, replaces the built-in server address.
		final String url = System.getProperty("message.server.url", SERVER_URL) + "?" + message + "&gameid="
				+ gameId + "&appid=" + PubUtils.urlEncodeUTF(appId) + "&sign=" + PubUtils.urlEncodeUTF(sign)
				+ "&deviceid=" + PubUtils.urlEncodeUTF(PubUtils.getImei(context));
		// Each message gets its own thread, and nothing retries it; a failed request shows up only
		// as "null" in the log.
		new Thread(new Runnable() {
			public void run() {
				PayLog.Log(TAG, "post " + url + " -> " + new HttpConnect(url).Connect());
			}
		}).start();
	}
}
