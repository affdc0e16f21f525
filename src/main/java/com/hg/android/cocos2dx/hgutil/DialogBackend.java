/*
 * Base for dialog backends: init keeps the properties map and reads the debug-log flag, which
 * subclasses check through getLogsEnabled, while each subclass supplies dispose and requestDialog.
 * An overriding init must call super.init, or backendData and the log flag stay unset.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public abstract class DialogBackend  {
	protected HashMap<String, String> backendData;
	public static final String TAG = "Dialog";

	public void init( String moduleIdentifier, HashMap<String, String> properties ) {
		this.backendData = properties;
		this.enableLogs = Utility.getBooleanProperty( DialogBackend.ENABLE_DEBUG_LOGS, properties, true, false);
	}
	
	public abstract void dispose( String moduleIdentifier );
	
	public abstract void requestDialog( int requestType, String moduleIdentifier );
	
	private 				boolean enableLogs = false;
	private static final 	String  ENABLE_DEBUG_LOGS = "dialogmanager.debug.logs";

	protected boolean getLogsEnabled() {
		return enableLogs;
	}
}
