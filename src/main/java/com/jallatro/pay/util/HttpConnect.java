/*
 * Performs one HTTP GET with 10-second connect and read limits. Connect returns the body as UTF-8
 * text, or null on a non-200 answer or any exception. The connection is always released
 * afterwards.
 */
package com.jallatro.pay.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP GET. */
public class HttpConnect {

	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 10000;
	private final String url;

	public HttpConnect(String url) {
		this.url = url;
	}

	/** The body of the answer, or null when the request fails. */
	public String Connect() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// Any status other than 200 gives null, including other 2xx codes, and the body is not
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			// The error and the full URL, query included, go to the log.
			PayLog.Log("HttpConnect", "request failed: " + url + " " + e);
			return null;
		} finally {
			// Runs on every path, including the early null return.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
