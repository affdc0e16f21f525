package com.hg.android.cocos2dx.hgutil;

import com.hg.android.cocos2dx.Application;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

/**
 * Analytics through the app's analytics agent, UMGameAgent, which Application starts. Timed
 * events with parameters are key-value events flagged with their own id.
 */
public class AnalyticsBackendUmeng implements AnalyticsBackend {

	private String currentView;

	@Override
	public void init(String id, HashMap<String, String> descr) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void logEvent(String eventIdStr) {
		UMGameAgent.onEvent(Application.getInstance(), eventIdStr);
	}

	@Override
	public void logEventWithValue(String eventIdStr, int value) {
		UMGameAgent.onEventValue(Application.getInstance(), eventIdStr, new HashMap<String, String>(), value);
	}

	@Override
	public void logEventWithParameters(String eventIdStr, HashMap<String, String> params) {
		UMGameAgent.onEvent(Application.getInstance(), eventIdStr, params);
	}

	@Override
	public void logEventWithParametersAndValue(String eventIdStr, HashMap<String, String> params, int value) {
		UMGameAgent.onEventValue(Application.getInstance(), eventIdStr, params, value);
	}

	@Override
	public void logTimedEvent(String eventIdStr) {
		UMGameAgent.onEventBegin(Application.getInstance(), eventIdStr);
	}

	@Override
	public void logTimedEventWithParameters(String eventIdStr, HashMap<String, String> params) {
		UMGameAgent.onKVEventBegin(Application.getInstance(), eventIdStr, params, eventIdStr);
	}

	/** Ends the event whether it was begun with parameters or without. */
	@Override
	public void endTimedEvent(String eventIdStr) {
		UMGameAgent.onEventEnd(Application.getInstance(), eventIdStr);
		UMGameAgent.onKVEventEnd(Application.getInstance(), eventIdStr, eventIdStr);
	}

	/** Entering a view ends the view entered before it. */
	@Override
	public void enterView(String viewName) {
		if (currentView != null) {
			UMGameAgent.onPageEnd(currentView);
		}
		currentView = viewName;
		UMGameAgent.onPageStart(viewName);
	}

	@Override
	public void resumeSession() {
		UMGameAgent.onResume(Application.getInstance());
	}

	@Override
	public void pauseSession() {
		UMGameAgent.onPause(Application.getInstance());
	}
}
