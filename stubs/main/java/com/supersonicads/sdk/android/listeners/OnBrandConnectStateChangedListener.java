// Stand-in for the SupersonicAds publisher SDK (com.supersonicads.sdk.android): the listener of
// Brand Connect's state.
package com.supersonicads.sdk.android.listeners;

import com.supersonicads.sdk.android.BrandConnectParameters;

public interface OnBrandConnectStateChangedListener {
	void onInitSuccess(BrandConnectParameters campaign);

	void onInitFail(String description);

	void onAdFinished(String campaignName, int receivedCredits);

	void noMoreOffers();
}
