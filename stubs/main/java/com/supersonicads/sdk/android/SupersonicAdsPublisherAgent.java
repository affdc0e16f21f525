// Stand-in for the SupersonicAds publisher SDK (com.supersonicads.sdk.android): the ad service is
// not rebuilt and there is no ad network here, so Brand Connect never gets a campaign and
// initializeBrandConnect answers onInitFail. The offerwall and Brand Connect show nothing.
package com.supersonicads.sdk.android;

import android.app.Activity;
import android.content.Context;

import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.Map;

public class SupersonicAdsPublisherAgent {

	private static SupersonicAdsPublisherAgent instance;

	public static synchronized SupersonicAdsPublisherAgent getInstance(Context context) {
		if (instance == null) {
			instance = new SupersonicAdsPublisherAgent();
		}
		return instance;
	}

	public void initializeBrandConnect(Activity activity, String applicationKey, String userId,
			OnBrandConnectStateChangedListener listener, Map<String, String> extraParameters) {
		listener.onInitFail("no ad network");
	}

	public void showBrandConnect(Activity activity) {
	}

	public void showOfferWall(Activity activity, String applicationKey, String userId, Map<String, String> parameters) {
	}

	public void release() {
		instance = null;
	}

	public void applicationRestarted(Activity activity) {
	}

	public void applictionResumed() {
	}

	public void applictionPaused() {
	}

	public void applictionStopped(Activity activity) {
	}
}
