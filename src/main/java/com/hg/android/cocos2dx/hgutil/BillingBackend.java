package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * A billing service behind BillingManager. Implementations are created by class name, so they need
 * a public no-argument constructor.
 */
public interface BillingBackend {
	public void init(String moduleIdentifier, HashMap<String, String> backendData);
	public void dispose(String moduleIdentifier);
	public void isBillingSupported(String moduleIdentifier);
	public void requestItemInformation(String moduleIdentifier);
	public void requestPurchase(String moduleIdentifier, String itemIdentifier);
	public void requestRestoreTransactions(String moduleIdentifier);
}
