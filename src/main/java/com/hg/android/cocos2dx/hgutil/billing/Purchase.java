/*
 * Reads the SKU and purchase token from the Play store's purchase JSON.
 */
package com.hg.android.cocos2dx.hgutil.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the Play store signs it. */
public class Purchase {

	private final String sku;
	private final String token;

	/**
	 * Malformed JSON throws JSONException; a field that is missing becomes "", not null.
	 */
	public Purchase(String purchaseJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(purchaseJson);
		sku = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
