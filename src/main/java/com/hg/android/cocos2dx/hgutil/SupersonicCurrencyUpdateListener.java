package com.hg.android.cocos2dx.hgutil;

/** Told the currency that the rewards server granted to its user. */
public interface SupersonicCurrencyUpdateListener {
	public String getUserIdentifier();
	public String getApplicationName();
	public void onReceivedCurrency(int amount);
}
