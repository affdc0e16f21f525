package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Module that controls when notifications should be sent and
 * handles incoming notifications (if required for the backend).
 * 
 */
public class NotificationManager {

	public static final String TAG                        = "NotificationManager";
	
	
	/**
	 * Static, so the value set by the latest init applies to every backend.
	 */
	public static boolean enableLogs = false;
	
	// maps the module identifiers to the instantiated backends
	// the mapping is required because there can be multiple
	// instances of a backend
	private static HashMap<String,NotificationBackend> backends = new HashMap<String,NotificationBackend>();
	
			
	/**
	 * Creates a new instance of a backend
	 * 
	 * @param backendType	the type of backend to be instantiated
	 * @return the new backend, or null if it could not be created
	 */
	private static NotificationBackend createBackend(String backendType) {
		NotificationBackend backend = null;
				
		try {
			@SuppressWarnings("unchecked")
			Class< ? extends NotificationBackend> clazz = (Class< ? extends NotificationBackend>) Class.forName(backendType);
			backend = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return backend;
	}
		
	/** 
	 * Initializes the Notification Manager
	 * 
	 * @param backendType      the type of backend to use as a static string
	 * @param moduleIdentifier a unique identifier for referencing this instance
	 * @param moduleData       a set of key-value pairs with data needed by the backend
	 */
	public static void init(String backendType, String moduleIdentifier, HashMap<String, String> moduleData ) {
		NotificationManager.enableLogs = Utility.getBooleanProperty("notificationmanager.debug.logs", moduleData, true, false);
		
		NotificationBackend backend = createBackend(backendType);
		
		if( backend!=null ){
			// An existing backend under the same identifier is replaced without its dispose()
			// being called.
			backends.put(moduleIdentifier, backend);
			backend.init(moduleIdentifier, moduleData);
		}		
	}
	
	/**
	 * End the session with a backend and remove it from the registry.
	 * Use only when the backend will not be used anymore.
	 * 
	 * @param moduleIdentifier	a unique identifier referencing an instance 
	 */
	public static void dispose(String moduleIdentifier) {
		// The backend is removed before dispose(), so it is no longer reachable even if dispose()
		// throws.
		NotificationBackend backend = backends.remove(moduleIdentifier);
		
		if(backend!=null){
			backend.dispose();
		}
	}
	
	/**
	 * Queues up a notification to be delivered.
	 * 
	 * @param moduleIdentifier the instance name that references a specific backend module 
	 * @param delay the delay until the notification will be delivered 
	 * @param title (optional) the (bold) title of the notification
	 * @param message (optional) the message text of the notification
	 * @param soundName (optional) a sound name that must correspond to a local file. can be null or an empty string.
	 * @param useDefaultBadge (optional) whether to display a default badge icon with the notification
	 */
	public static void queueNotification(String moduleIdentifier, int delay, String title, String message, String soundName, boolean useDefaultBadge) {
		// Calls for an unknown identifier are ignored silently.
		NotificationBackend backend = backends.get(moduleIdentifier);
		
		if(backend!=null){
			backend.queueNotification(delay, title, message, soundName, useDefaultBadge);
		}
	}
	
	public static void removeAllNotifications(String moduleIdentifier) {
		NotificationBackend backend = backends.get(moduleIdentifier);

		if (backend!=null) {
			backend.removeAllNotifications();
		}
	}
		
			
}
