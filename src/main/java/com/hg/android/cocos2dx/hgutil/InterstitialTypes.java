package com.hg.android.cocos2dx.hgutil;

public class InterstitialTypes {

	/** Handed to native code by ordinal. */
	public enum InterstitialErrors {
		INTERSTITIAL_ERROR_NO_FILL
	}
}
