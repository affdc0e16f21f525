/*
 * Covers the dialog backends, property lookup and device helpers. request inits DialogManager with
 * a backend class and module, asks for dialog 0, and idles the main looper so the AlertDialog is
 * shown and can be read. click presses a button and idles again so its callbacks run. started
 * returns the next activity the application started. Button presses are checked in the native-call
 * record, where each click reports its module and a button index.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;
import com.jallatro.ninjaherocats.qq.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class DialogAndPlatformTest {

	/**
	 * Init runs on every request, so properties changed between requests are picked up, as the
	 * webview case shows.
	 */
	private static AlertDialog request(String backend, String module, HashMap<String, String> properties) {
		DialogManager.init("com.hg.android.cocos2dx.hgutil." + backend, module, properties);
		DialogManager.requestDialog(0, module);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getNextStartedActivity removes what it returns, so each call sees only the activities
	 * started since the previous call, and gives null when there are none.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void infoDialogBackAndPolicyButtons() throws Exception {
		Harness.launch();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("info.info.title", "About");
		p.put("info.info.back.button", "Back");
		p.put("info.info.policy.button", "Policy");
		p.put("info.info.policy.url", "http://example.com/policy");
		AlertDialog dialog = request("DialogBackendInfoDialog", "info", p);
		assertEquals("About", shadowOf(dialog).getTitle());
		// The positive button reports index 1 and the negative button index 0, and the negative
		// button opens the policy URL.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		click(request("DialogBackendInfoDialog", "info", p), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[jniFireOnDialogButtonClicked[info, 1], jniFireOnDialogButtonClicked[info, 0]]", NativeGame.calls().toString());
		assertEquals(Uri.parse("http://example.com/policy"), started().getData());

		// With the android-prefixed webview flag, the policy button shows a dialog holding a
		// WebView loaded with the URL instead.
		p.put("android.info.info.use.webview", "true");
		click(request("DialogBackendInfoDialog", "info", p), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog web = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		WebView view = (WebView) shadowOf(web).getView();
		assertEquals("http://example.com/policy", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void purchaseDialogShowsStoreAndFreeButtonsOnlyWithTheirItems() throws Exception {
		Harness.launch();
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("shop.purchase.store.button", "Buy");
		p.put("shop.purchase.virtual.currency.button", "Free");
		AlertDialog plain = request("DialogBackendPurchaseItemDialog", "shop", p);
		// Without their item properties, the neutral and negative buttons are hidden rather than
		// left empty.
		assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, plain.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		p.put("shop.purchase.store.item", "gems");
		p.put("shop.purchase.store.module", "billing");
		p.put("shop.purchase.virtual.currency.item", "coins");
		p.put("shop.purchase.virtual.currency.module", "offers");
		// Once items are set, the positive, neutral and negative buttons report 0, 1 and 2.
		click(request("DialogBackendPurchaseItemDialog", "shop", p), AlertDialog.BUTTON_POSITIVE);
		click(request("DialogBackendPurchaseItemDialog", "shop", p), AlertDialog.BUTTON_NEUTRAL);
		click(request("DialogBackendPurchaseItemDialog", "shop", p), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("[jniFireOnDialogButtonClicked[shop, 0], jniFireOnDialogButtonClicked[shop, 1], "
				+ "jniFireOnDialogButtonClicked[shop, 2]]", NativeGame.calls().toString());
	}

	@Test
	public void ratemeOpensTheMarketPageWithoutARateUrl() throws Exception {
		Harness.launch();
		HashMap<String, String> p = new HashMap<String, String>();
		// The negative button reports 1 and starts nothing. The positive button reports 0 and
		// opens the market page for the app's package, unless rate.rateme.url gives another link.
		click(request("DialogBackendRateme", "rate", p), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(null, started());
		click(request("DialogBackendRateme", "rate", p), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("market://details?id=com.jallatro.ninjaherocats.qq"), started().getData());
		p.put("rate.rateme.url", "http://example.com/rate");
		click(request("DialogBackendRateme", "rate", p), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.parse("http://example.com/rate"), started().getData());
		assertEquals("[jniFireOnDialogButtonClicked[rate, 1], jniFireOnDialogButtonClicked[rate, 0], "
				+ "jniFireOnDialogButtonClicked[rate, 0]]", NativeGame.calls().toString());

		// with no app for the link, rate now is still reported and nothing is started
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(request("DialogBackendRateme", "rate", p), AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, started());
		// The record holds the three earlier clicks plus the click whose link had no app.
		assertEquals(4, NativeGame.calls("jniFireOnDialogButtonClicked").size());
	}

	@Test
	public void propertiesPreferTheAndroidPrefixAndFallBackOnBadValues() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("key", "plain");
		p.put("android.key", "android");
		p.put("count", "many");
		p.put("ratio", "0.5");
		// A true flag prefers the android-prefixed key over the plain key, while false reads the
		// plain key only.
		assertEquals("android", Utility.getStringProperty("key", p, true, null));
		assertEquals("plain", Utility.getStringProperty("key", p, false, null));
		// A value that does not parse gives the default of 7, and a missing key also gives its
		// default.
		assertEquals(7, Utility.getIntegerProperty("count", p, true, 7));
		assertEquals(0.5f, Utility.getFloatProperty("ratio", p, true, 1f), 0);
		assertEquals(true, Utility.getBooleanProperty("missing", p, true, true));
	}

	@Test
	public void uuidIsMadeOnceThenKept() throws Exception {
		Harness.launch();
		String uuid = Utility.getUuid();
		assertNotNull(uuid);
		assertEquals(uuid, Utility.getUuid());
	}

	@Test
	public void devicePlatformVibratesKeepsTheScreenOnAndNamesTheVersion() throws Exception {
		Application game = Harness.launch().get();
		// The duration is in seconds, so 1.5 becomes a 1500 ms vibration.
		CCDevicePlatform.vibrate(1.5f);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1500, shadowOf(vibrator).getMilliseconds());
		CCDevicePlatform.setKeepScreenOn(true);
		// The keep-screen-on flag reaches the GL surface view only after the main looper runs, so
		// the looper is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.findViewById(R.id.gl_surfaceview).getKeepScreenOn());
		assertEquals("1.0", CCDevicePlatform.getVersionNumber());
	}

	@Test
	public void shareSendsTextOrAnImageWithText() throws Exception {
		Harness.launch();
		// The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does;
		// with no image path it sends plain text.
		Utility.share("Ninja", "My score", null);
		Intent text = (Intent) started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertEquals("My score", text.getStringExtra(Intent.EXTRA_TEXT));
		Utility.share(null, "Look", "/sdcard/shot.png");
		Intent image = (Intent) started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", image.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Look", image.getStringExtra(Intent.EXTRA_TEXT));
	}
}
