/*
 * Exercises the Google Play billing backend against a PlayStoreStub that is bound in place of the
 * store's billing service. Purchases are signed with an RSA key pair, and its public half is given
 * to the backend as the developer key. Setup launches the game, binds the stub and inits
 * BillingManager with one consumable item and one managed item; teardown disposes the module. buy
 * waits for the backend's buy-intent request and then answers it through onActivityResult. Results
 * are read from the native-call record and from the stub's consumed tokens.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;
import com.hg.android.cocos2dx.hgutil.billing.Security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.NativeGame;
import stubs.PlayStoreStub;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * Static so the key pair is generated on the first setup only and then shared by every test in
	 * the class.
	 */
	private static KeyPair keys;
	private Application game;
	private PlayStoreStub store;

	@Before
	public void launchWithTheStore() throws Exception {
		if (keys == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
		}
		game = Harness.launch().get();
		store = new PlayStoreStub(game);
		// Registering this bind intent makes the backend's bindService for the store package
		// connect to the stub.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		HashMap<String, String> properties = new HashMap<String, String>();
		// Index 0 names the first item of each kind; the tests show that a gems purchase is
		// consumed and a noads purchase is not.
		properties.put("billing.billingmanager.consumable.item.0", "gems");
		properties.put("billing.billingmanager.managed.item.0", "noads");
		// The public key is X.509-encoded and then Base64-encoded, the same form that
		// Security.verifyPurchase receives in the last test.
		properties.put("android.billing.googleplay.developer.key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
		BillingManager.init("com.hg.android.cocos2dx.hgutil.BillingBackendGooglePlay", "billing", properties);
	}

	@After
	public void dispose() {
		BillingManager.dispose("billing");
	}

	/**
	 * Produces a SHA1withRSA signature over the UTF-8 bytes, Base64-encoded, which the backend
	 * checks against the developer key.
	 */
	private static String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	/**
	 * Builds purchase JSON holding only the product id and the token, so a different token or sku
	 * gives different signed data.
	 */
	private static String purchase(String sku, String token) {
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	@Test
	public void supportAndItemInformationComeFromTheStore() throws Exception {
		store.addProduct("gems", "Gems", "$0.99");
		store.addProduct("noads", "No ads", "$1.99");
		BillingManager.requestInAppPurchaseSupported("billing");
		BillingManager.requestItemInformation("billing");
		Harness.awaitNative("jniFireOnReceivedItemInformationFinished");
		assertEquals("[jniFireOnInAppPurchaseSupported[billing, true], "
				+ "jniFireOnReceivedItemInformation[billing, Gems, gems, $0.99], "
				+ "jniFireOnReceivedItemInformation[billing, No ads, noads, $1.99], "
				+ "jniFireOnReceivedItemInformationFinished[billing]]", NativeGame.calls().toString());
	}

	/** Requests a purchase of the item and answers the buy intent's activity with the result. */
	private void buy(String sku, int resultCode, String data, String signature) throws Exception {
		store.sell(sku);
		final ShadowActivity shadow = shadowOf((Activity) game);
		// The request is remembered and compared by identity, so the poll ends as soon as the
		// backend issues a new request object.
		final ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
		BillingManager.requestPurchase("billing", sku);
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadow.getLastIntentSenderRequest() != before;
			}
		});
		// The response code 0 is the billing API's OK and is used in every answer, so in the
		// cancel case only the activity result differs.
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", signature);
		// Answering with the request code the backend used ties this result to its pending
		// purchase.
		game.onActivityResult(shadow.getLastIntentSenderRequest().requestCode, resultCode, answer);
	}

	@Test
	public void aVerifiedPurchaseCompletesAndIsConsumedOthersFail() throws Exception {
		String bought = purchase("gems", "token-1");
		buy("gems", Activity.RESULT_OK, bought, sign(bought));
		// Completion is reported before onActivityResult returns, while the token is consumed
		// later, which is why that step is polled.
		assertEquals("[jniFireOnCompleteTransaction[billing, gems]]", NativeGame.calls().toString());
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !store.consumedTokens.isEmpty();
			}
		});
		assertEquals("[token-1]", store.consumedTokens.toString());

		NativeGame.clear();
		String other = purchase("gems", "token-2");
		// Data signed for another purchase fails verification and reports 8; a cancelled result
		// reports 1. Neither one consumes a token, so the count stays at 1.
		buy("gems", Activity.RESULT_OK, other, sign(bought));
		buy("gems", Activity.RESULT_CANCELED, null, null);
		assertEquals("[jniFireOnFailedTransaction[billing, gems, 8], jniFireOnFailedTransaction[billing, gems, 1]]",
				NativeGame.calls().toString());
		assertEquals(1, store.consumedTokens.size());
	}

	@Test
	public void ownedItemsAreRestoredAndConsumablesConsumed() throws Exception {
		String noads = purchase("noads", "token-a");
		String gems = purchase("gems", "token-b");
		store.addOwned("noads", noads, sign(noads));
		store.addOwned("gems", gems, sign(gems));
		// Restore reports both owned items but consumes only the gems token; both counts are
		// polled because the answers arrive from other threads.
		BillingManager.requestRestorePurchases("billing");
		Harness.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return NativeGame.calls("jniFireOnRestoreTransaction").size() == 2 && store.consumedTokens.size() == 1;
			}
		});
		assertEquals("[jniFireOnRestoreTransaction[billing, noads], jniFireOnRestoreTransaction[billing, gems]]",
				NativeGame.calls().toString());
		assertEquals("[token-b]", store.consumedTokens.toString());
	}

	@Test
	public void securityAcceptsOnlyTheKeysSignatureOfTheData() throws Exception {
		String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String data = purchase("gems", "t");
		// Only the matching key over the exact signed data passes; other key strings, a signature
		// that is not Base64, and a signature of other data each give false.
		assertTrue(Security.verifyPurchase(key, data, sign(data)));
		assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, sign(data)));
		assertFalse(Security.verifyPurchase(key, data, "%%not base64%%"));
		assertFalse(Security.verifyPurchase(key, data, sign(purchase("noads", "t"))));
		assertFalse(Security.verifyPurchase("", data, sign(data)));
	}
}
