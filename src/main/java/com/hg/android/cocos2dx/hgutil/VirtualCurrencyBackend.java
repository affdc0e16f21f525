/*
 * A virtual currency module that, after init, can request offers and ask for an update to the
 * user's currency.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface VirtualCurrencyBackend {
	public void init(String moduleIdentifier, HashMap<String, String> data);
	public void dispose();
	public void requestOffers();
	public void requestCurrencyUpdate();
}
