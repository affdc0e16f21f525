/*
 * Constants for a debug-log property key and request type values.
 */
package com.hg.android.cocos2dx.hgutil;

public class SocialGamingTypes {

	static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "socialgamingmanager.debug.enable.logs";
	
	public static final int REQUEST_TYPE_UNKNOWN = 0;
	public static final int REQUEST_TYPE_GIFT = 1;
	/**
	 * This is 2, so each request type occupies its own bit.
	 */
	public static final int REQUEST_TYPE_WISH = 1 << 1;
}
