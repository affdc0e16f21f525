// Stand-in for the SupersonicAds publisher SDK (com.supersonicads.sdk.android): a Brand Connect
// campaign as the ad network describes it.
package com.supersonicads.sdk.android;

public class BrandConnectParameters {

	private final int availableAds;
	private final int totalCredits;
	private final int firstAdCredit;

	public BrandConnectParameters(int availableAds, int totalCredits, int firstAdCredit) {
		this.availableAds = availableAds;
		this.totalCredits = totalCredits;
		this.firstAdCredit = firstAdCredit;
	}

	public int getAvailableAds() {
		return availableAds;
	}

	public int getTotalCredits() {
		return totalCredits;
	}

	public int getFirstAdCredit() {
		return firstAdCredit;
	}
}
