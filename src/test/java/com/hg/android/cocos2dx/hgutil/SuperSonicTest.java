/*
 * Tests the SuperSonic interstitial, offerwall and currency-update code against a local ServerStub
 * answering /check.php and /claim.php. A check answers "amount@issued"; the issued part goes back
 * in a claim, and only a claim answered "ok" delivers the amount. Checks are timed on the main
 * looper, which Robolectric advances with ShadowLooper.idleMainLooper, while server traffic runs
 * on other threads, so results are awaited with Harness helpers. Each test launches the game after
 * pointing rewards.server.url at its own stub, and stop disposes both managers so their static
 * state does not carry into the next test.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;
import com.jallatro.ninjaherocats.qq.R;
import com.supersonicads.sdk.android.BrandConnectParameters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.NativeGame;
import stubs.ServerStub;

@RunWith(RobolectricTestRunner.class)
public class SuperSonicTest {

	private ServerStub server;
	private ActivityController<Application> game;

	@Before
	public void launch() throws Exception {
		server = new ServerStub();
		// Set before Harness.launch so the game reads this stub's address.
		System.setProperty("rewards.server.url", server.url(""));
		game = Harness.launch();
	}

	@After
	public void stop() {
		InterstitialManager.dispose("ads");
		VirtualCurrencyManager.dispose("offers");
		// Points the property away from the stub about to stop, so a later read of it does not
		// reach this test's server.
		System.setProperty("rewards.server.url", "http://127.0.0.1:9");
		server.stop();
	}

	/**
	 * Initialises the backend under the key "ads", runs the main-looper work that init posted,
	 * then reads InterstitialManager's static backends map by reflection (get(null) works because
	 * the field is static) so a test can call the backend's SDK callbacks directly.
	 */
	private static InterstitialBackendSuperSonic interstitials(boolean testMode) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("ads.supersonic.application.identifier", "app-1");
		p.put("ads.supersonic.application.name", "ninjacats");
		p.put("ads.supersonic.debug.testmode", String.valueOf(testMode));
		InterstitialManager.init("com.hg.android.cocos2dx.hgutil.InterstitialBackendSuperSonic", "ads", p);
		shadowOf(Looper.getMainLooper()).idle();
		Field backends = InterstitialManager.class.getDeclaredField("backends");
		backends.setAccessible(true);
		return (InterstitialBackendSuperSonic) ((Map<?, ?>) backends.get(null)).get("ads");
	}

	@Test
	public void withoutAdsARequestIsNotFilled() throws Exception {
		interstitials(false);
		InterstitialManager.requestInterstitial("ads");
		assertFalse(InterstitialManager.isInterstitialReady("ads"));
		// Without onInitSuccess no offer is known, so the request fails with 0.
		assertEquals("[jniFireOnFailedToReceiveInterstitial[ads, 0]]", NativeGame.calls().toString());
	}

	@Test
	public void readyOffersAnswerTheFirstAdsCreditsAndDismissalRefocusesTheGame() throws Exception {
		// The 5 given here reappears as the reward in jniFireOnRewardedInterstitialReceived.
		interstitials(false).onInitSuccess(new BrandConnectParameters(2, 12, 5));
		InterstitialManager.requestInterstitial("ads");
		assertTrue(InterstitialManager.isInterstitialReady("ads"));
		assertEquals("[jniFireOnRewardedInterstitialReceived[ads, 5]]", NativeGame.calls().toString());

		// Focus is moved to the first child of the GL view's parent so the GL view has lost it
		// before dismissal; dismissal must give focus back.
		View glView = game.get().findViewById(R.id.gl_surfaceview);
		((ViewGroup) glView.getParent()).getChildAt(0).requestFocus();
		assertFalse(glView.isFocused());
		InterstitialManager.fireOnInterstitialDismissed("ads");
		assertTrue(glView.isFocused());
	}

	@Test
	public void aFinishedAdIsRewardedOnceTheServerConfirmsTheClaim() throws Exception {
		server.answer("/check.php", "5@id 7");
		server.answer("/claim.php", "ok");
		// Test mode is on here, yet both requests at 184 and 185 still carry user DemoStudio and
		// app ninjacats.
		interstitials(true).onAdFinished("campaign", 5);
		// One second of main-looper time lets the delayed check run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("jniFireOnRewardedInterstitialFinished[ads, 5]",
				Harness.awaitNative("jniFireOnRewardedInterstitialFinished").toString());
		assertEquals("/check.php?user=DemoStudio&app=ninjacats", server.requests().get(0));
		// The issued part after "@" in "5@id 7" is sent form-encoded, its space as "+".
		assertEquals("/claim.php?user=DemoStudio&app=ninjacats&issued=id+7", server.requests().get(1));
	}

	@Test
	public void aClaimThatIsNotConfirmedRewardsNothing() throws Exception {
		server.answer("/check.php", "5@id");
		server.answer("/claim.php", "refused");
		interstitials(false).onAdFinished("campaign", 5);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertNotNull(server.await("/claim.php", 5000));
		// The sleep and idle give a reward posted back after the refused claim time to reach the
		// native game before asserting that none did.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", NativeGame.calls("jniFireOnRewardedInterstitialFinished").toString());
	}

	@Test
	public void theOfferwallEarnsCoinsAndIsClosedOnTheNextResume() throws Exception {
		server.answer("/check.php", "7@x");
		server.answer("/claim.php", "ok");
		VirtualCurrencyManager.init("com.hg.android.cocos2dx.hgutil.VirtualCurrencyBackendSuperSonic", "offers",
				new HashMap<String, String>());
		VirtualCurrencyManager.requestOffers("offers");
		shadowOf(Looper.getMainLooper()).idle();
		// Two pause-resume cycles report exactly one close, so a resume after the close reports
		// nothing more.
		game.pause().resume();
		game.pause().resume();
		assertEquals("[jniFireOnOfferwallClosed[offers]]", NativeGame.calls().toString());
		// Only after the close does one second of looper time run the check, whose "7@x" answer
		// earns 7 coins.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("jniFireOnCoinsEarned[offers, 7]", Harness.awaitNative("jniFireOnCoinsEarned").toString());
	}

	/**
	 * Builds a listener that records every amount it receives, in order.
	 */
	private static SupersonicCurrencyUpdateListener listener(final String user, final String app, final List<Integer> answers) {
		return new SupersonicCurrencyUpdateListener() {
			public String getUserIdentifier() { return user; }
			public String getApplicationName() { return app; }
			public void onReceivedCurrency(int amount) { answers.add(amount); }
		};
	}

	@Test
	public void identifiersAreSentEncodedAndAClaimedRewardReachesAListenerThatLeft() throws Exception {
		final List<Integer> answers = new ArrayList<Integer>();
		// A space, "&" and "=" prove the identifiers are form-encoded, as the requests at 234 and
		// 235 show.
		SupersonicCurrencyUpdateListener listener = listener("user 1&x=2", "ninja cats", answers);
		server.answer("/check.php", "4@id");
		server.answer("/claim.php", "ok");
		SupersonicCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(listener);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The listener leaves after the check but before the claim's answer, yet still receives
		// the 4.
		SupersonicCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener(listener);
		Harness.idleUntil(() -> answers.size() == 1);
		assertEquals(Integer.valueOf(4), answers.get(0));
		assertEquals("/check.php?user=user+1%26x%3D2&app=ninja+cats", server.requests().get(0));
		assertEquals("/claim.php?user=user+1%26x%3D2&app=ninja+cats&issued=id", server.requests().get(1));
	}

	@Test
	public void updatesBackOffThenStopWhenTheLastListenerLeaves() throws Exception {
		final List<Integer> answers = new ArrayList<Integer>();
		SupersonicCurrencyUpdateListener listener = listener("u", "a", answers);
		server.answer("/check.php", "0@none");
		SupersonicCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(listener);
		// Gaps between checks: 1 s to the first, then 30, 60, 120 and 300, and 300 again. Each
		// "0@none" answer still reaches the listener, which is how each round is awaited.
		int[] delays = { 1, 30, 60, 120, 300, 300 };
		for (int i = 0; i < delays.length; i++) {
			// Idling one second short of the gap proves no check yet; e.g. round 1 idles 29 s and
			// still sees 1 request, then 1 s more gives the second.
			ShadowLooper.idleMainLooper(delays[i] - 1, TimeUnit.SECONDS);
			assertEquals(i, server.requests().size());
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			final int asked = i + 1;
			Harness.idleUntil(() -> answers.size() == asked);
			assertEquals(asked, server.requests().size());
		}
		SupersonicCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener(listener);
		// After the last listener leaves, 600 s of looper time and a short sleep bring no further
		// check, so the count stays at 6.
		ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
		Thread.sleep(200);
		assertEquals(delays.length, server.requests().size());
	}
}
