/*
 * Checks that AnalyticsManager loads a backend by its class name under a module name and forwards
 * each call to the agent stub. The stub's received list records the calls in order. The @Before
 * step clears that list after launching, so each test sees only its own calls.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;

import com.hg.android.cocos2dx.Harness;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Before
	public void launch() throws Exception {
		Harness.launch();
		UMGameAgent.received.clear();
	}

	@Test
	public void eventsTimedEventsAndViewsReachTheAgentUntilDisposed() {
		// The backend is found by its fully qualified class name, and the empty property map is
		// enough for it to register.
		AnalyticsManager.init("com.hg.android.cocos2dx.hgutil.AnalyticsBackendUmeng", "umeng", new HashMap<String, String>());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		AnalyticsManager.logEvent("umeng", "start");
		AnalyticsManager.logEventWithParametersAndValue("umeng", "buy", params, 200);
		AnalyticsManager.logTimedEvent("umeng", "boss");
		AnalyticsManager.endTimedEvent("umeng", "boss");
		AnalyticsManager.enterView("umeng", "shop");
		AnalyticsManager.enterView("umeng", "map");
		AnalyticsManager.pauseSession("umeng");
		// Dispose removes the module, so the event logged after it must not reach the agent.
		AnalyticsManager.dispose("umeng");
		AnalyticsManager.logEvent("umeng", "dropped");
		// Ending a timed event produces both onEventEnd and onKVEventEnd, and entering a second
		// view ends the first page before the next one starts.
		assertEquals("[onEvent start, onEventValue buy {level=3} 200, onEventBegin boss, onEventEnd boss, "
				+ "onKVEventEnd boss boss, onPageStart shop, onPageEnd shop, onPageStart map, onPause]",
				UMGameAgent.received.toString());
	}

	@Test
	public void anUnknownBackendRegistersNothing() {
		// A class name that cannot be loaded registers no module, so calls made to it are dropped.
		AnalyticsManager.init("com.hg.android.cocos2dx.hgutil.NoSuchBackend", "none", new HashMap<String, String>());
		AnalyticsManager.logEvent("none", "start");
		assertEquals("[]", UMGameAgent.received.toString());
	}
}
