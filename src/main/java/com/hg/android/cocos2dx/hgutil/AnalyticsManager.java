/*
 * Routes analytics calls to backends held in a static map under identifiers chosen by the caller.
 * init builds a backend by reflection from a class name, stores it, then calls its init. Every
 * other method looks the identifier up and does nothing when no backend is stored, so calls made
 * before init, after dispose or after a failed creation are dropped without error.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class AnalyticsManager {
	public static final String TAG = "Analytics";
	public static boolean enableLogs = false;

	private static HashMap<String, AnalyticsBackend> backends = new HashMap<String, AnalyticsBackend>();

	public static void init(String type, String identifier, HashMap<String, String> description) {
		// Each init call rewrites the shared flag from its own description, so the last backend
		// initialized decides whether logs are on.
		enableLogs = Utility.getBooleanProperty("analyticsmanager.debug.logs", description, true, false);
		AnalyticsBackend backend = createBackend(type);
		// createBackend returns null on any failure it catches, and then nothing is stored or
		// initialized.
		if (backend != null)
		{
			// A second init under the same identifier replaces the earlier entry, and the earlier
			// backend's dispose is not called here; the entry is stored before its init runs.
			backends.put(identifier, backend);
			backend.init(identifier, description);
		}
	}

	public static void dispose(String backend) {
		// The entry is removed before dispose runs, so later calls with this identifier are
		// dropped.
		AnalyticsBackend be = backends.remove(backend);
		if (be != null)
			be.dispose();
	}

	public static void logEvent(String backend, String eventIdStr) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.logEvent(eventIdStr);
	}

	public static void logEventWithValue(String backend, String eventIdStr, int value) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.logEventWithValue(eventIdStr, value);
	}

	public static void logEventWithParameters(String backend, String eventIdStr, HashMap<String, String> params) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.logEventWithParameters(eventIdStr, params);
	}
	
	public static void logEventWithParametersAndValue(String backend, String eventIdStr, HashMap<String, String> params, int value) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.logEventWithParametersAndValue(eventIdStr, params, value);
	}
	
	/**
	 * The manager keeps no timing state; a timed event and its endTimedEvent meet only inside the
	 * backend, matched by eventIdStr.
	 */
	public static void logTimedEvent(String backend, String eventIdStr) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.logTimedEvent(eventIdStr);
	}
	
	public static void logTimedEventWithParameters(String backend, String eventIdStr, HashMap<String, String> params) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.logTimedEventWithParameters(eventIdStr, params);
	}
	
	public static void endTimedEvent(String backend, String eventIdStr) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.endTimedEvent(eventIdStr);
	}
	
	public static void enterView(String backend, String viewName) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.enterView(viewName);		
	}
	
	public static void resumeSession(String backend) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.resumeSession();			
	}
	
	public static void pauseSession(String backend) {
		AnalyticsBackend be = backends.get(backend);
		if (be != null)
			be.pauseSession();				
	}
	
	private static AnalyticsBackend createBackend(String typeStr) {
		AnalyticsBackend backend = null;
		try {
			// typeStr must be a full class name with an accessible no-argument constructor; a
			// class that does not implement AnalyticsBackend fails when the new instance is cast
			// and is caught as ClassCastException.
			Class<? extends AnalyticsBackend> c = (Class<? extends AnalyticsBackend>) Class.forName(typeStr);
			backend = c.newInstance();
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
}
