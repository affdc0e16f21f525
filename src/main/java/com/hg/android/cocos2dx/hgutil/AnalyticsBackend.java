/*
 * Defines one analytics service that AnalyticsManager builds from its class name, initializes with
 * an id and a description map, then forwards events, timed events, view changes and session pause
 * or resume to until dispose.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public interface AnalyticsBackend {
	public void init(String id, HashMap<String, String> descr);
	public void dispose();
	public void logEvent(String eventIdStr);
	public void logEventWithValue(String eventIdStr, int value);
	public void logEventWithParameters(String eventIdStr, HashMap<String, String> params);
	public void logEventWithParametersAndValue(String eventIdStr, HashMap<String, String> params, int value);
	public void logTimedEvent(String eventIdStr);
	public void logTimedEventWithParameters(String eventIdStr, HashMap<String, String> params);
	public void endTimedEvent(String eventIdStr);
	public void enterView(String viewName);
	public void resumeSession();
	public void pauseSession();
}
