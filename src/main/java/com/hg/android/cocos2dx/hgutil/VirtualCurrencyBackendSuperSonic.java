/*
 * Currency backend for the SupersonicSDK. It reads its settings from the module's property map,
 * shows the offerwall and polls earned rewards through the shared SupersonicCurrencyUpdate as one
 * of its listeners. Positive amounts are passed to VirtualCurrencyManager, and the offerwall is
 * reported closed on the next activity resume. init has to run first, because it sets the keys and
 * registers for lifecycle events.
 */
package com.hg.android.cocos2dx.hgutil;

import android.app.Activity;

import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class VirtualCurrencyBackendSuperSonic implements VirtualCurrencyBackend, SupersonicCurrencyUpdateListener, IActivityLifecycleListener
{
	public static final String BACKEND_KEY_APPLICATION_ID = "supersonic.application.identifier";
	public static final String BACKEND_KEY_APPLICATION_NAME = "supersonic.application.name";
	public static final String BACKEND_KEY_ENABLE_TESTMODE = "supersonic.debug.testmode";

	private String moduleIdentifier;
	private String applicationIdentifier;
	private String applicationName;
	private boolean enableTestMode;

	/**
	 * Set while the offerwall is shown; it is reported as closed on the
	 * next resume of the activity.
	 */
	private boolean offerWallIsVisible;
	
	@Override
	public void init(String moduleIdentifier, HashMap<String, String> data) {
		this.moduleIdentifier = moduleIdentifier;
		// Keys are prefixed by the module id, and the "android."-prefixed form is tried first. For
		// module "vc", "android.vc.supersonic.application.identifier" is looked up before
		// "vc.supersonic.application.identifier".
		applicationIdentifier = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_ID, data, true, null);
		applicationName = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_NAME, data, true, null);
		enableTestMode = Utility.getBooleanProperty(moduleIdentifier + "." + BACKEND_KEY_ENABLE_TESTMODE, data, true, false);
		offerWallIsVisible = false;
		PluginRegistry.registerActivityLifecycleListener(this);
	}

	@Override
	public void dispose() {
		// Stops polling for this backend; pending rounds are cancelled only if it was the last
		// listener.
		SupersonicCurrencyUpdate.sharedInstance().unregisterCurrencyUpdateListener(this);
		PluginRegistry.unregisterActivityLifecycleListener(this);
	}

	@Override
	public void requestOffers() {
		final Activity self = (Activity)Cocos2dxActivity.getContext();
		self.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String userIdentifier = Utility.getUuid();
				Map<String, String> providerParameters = null;
				if (enableTestMode) {
					// Matches getUserIdentifier, so the rewards server is asked about the same
					// user that the offerwall was shown for.
					userIdentifier = "TestStudio";
					providerParameters = new HashMap<String, String>();
					providerParameters.put("demoCampaigns", "1");
				}
			    // Set before the wall opens, so the resume that follows its closing reports it.
			    offerWallIsVisible = true;
				SupersonicAdsPublisherAgent agent = SupersonicAdsPublisherAgent.getInstance(self);
				agent.showOfferWall(self, applicationIdentifier, userIdentifier, providerParameters);
				// Restarts polling with a fresh delay, so rewards earned on the wall are checked
				// about a second after it opens.
				requestCurrencyUpdate();
			}
		});
	}

	@Override
	public void requestCurrencyUpdate() {
		SupersonicCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(this);
		SupersonicCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
	}

	@Override
	public String getUserIdentifier() {
		String ident = Utility.getUuid();
		if (enableTestMode) {
			ident = "TestStudio";
		}
		return ident;
	}

	@Override
	public String getApplicationName() {
		return applicationName;
	}

	@Override
	public void onReceivedCurrency(int data) {
		// A result of 0 (no reward, rejected claim or error) is not forwarded.
		if (data > 0) {
			VirtualCurrencyManager.fireOnCoinsEarned(moduleIdentifier, data);
		}
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		if (offerWallIsVisible) {
			VirtualCurrencyManager.fireOnOfferwallClosed(moduleIdentifier);
			offerWallIsVisible = false;
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}
}
