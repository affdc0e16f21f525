/*
 * A full-screen ad module: after init, request an interstitial, check that it is ready, then show
 * it.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface InterstitialBackend {
	public void init(String moduleIdentifier, HashMap<String, String> configData);
	public void dispose();
	public void requestInterstitial();
	public boolean isInterstitialReady();
	public void showInterstitial();
}
