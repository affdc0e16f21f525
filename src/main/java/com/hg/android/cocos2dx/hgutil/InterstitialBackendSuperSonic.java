/*
 * Adapts a SupersonicAds Brand Connect agent to the InterstitialBackend contract used by
 * InterstitialManager. init reads per-module settings and then, on the UI thread, starts Brand
 * Connect with this object as listener. The onInitSuccess, onInitFail and noMoreOffers callbacks
 * set hasOffersReady and firstAdCredits, which requestInterstitial and isInterstitialReady read.
 * showInterstitial opens the offer on the UI thread, onAdFinished asks for a currency update, and
 * onReceivedCurrency reports the reward. A static retainCount shared by all instances decides when
 * dispose releases the agent, and restart, resume, pause and stop events are forwarded to the
 * agent once it exists.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import com.hg.android.cocos2dx.Application;
import com.supersonicads.sdk.android.BrandConnectParameters;
import com.supersonicads.sdk.android.SupersonicAdsPublisherAgent;
import com.supersonicads.sdk.android.listeners.OnBrandConnectStateChangedListener;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class InterstitialBackendSuperSonic implements InterstitialBackend, IActivityLifecycleListener, OnBrandConnectStateChangedListener, SupersonicCurrencyUpdateListener
{
	
	// ==========================================================
	// Constants
	// ==========================================================
	
	public final static String BACKEND_KEY_ENABLE_TESTMODE      = "supersonic.debug.testmode";
	/**
	 * Keys are looked up with the module identifier and a dot in front, e.g. module "ss" reads
	 * "ss.supersonic.application.identifier".
	 */
	public final static String BACKEND_KEY_APPLICATION_IDENTIFIER      = "supersonic.application.identifier";
	public final static String BACKEND_KEY_APPLICATION_NAME      = "supersonic.application.name";

	// ==========================================================
	// Fields
	// ==========================================================
	
	private static int retainCount = 0;

	/**
	 * Created lazily by getAdAgent and set back to null on the UI thread by dispose; the lifecycle
	 * callbacks skip it while it is null.
	 */
	private SupersonicAdsPublisherAgent mAdAgent;
	
	private String moduleIdentifier;
	private String applicationIdentifier;
	private String userIdentifier;
	private String applicationName;
	private boolean testModeEnabled;
	/**
	 * hasOffersReady and firstAdCredits change together: init, onInitFail and noMoreOffers reset
	 * both, and only onInitSuccess sets them from a campaign.
	 */
	private boolean hasOffersReady;
	private int		firstAdCredits;
	

	// ==========================================================
	// Methods for/from SuperClass/Interfaces
	// ==========================================================


	/**
	 * @see com.hg.android.cocos2dx.hgutil.InterstitialBackend#init(java.lang.String, java.util.HashMap)
	 */
	@Override
	public void init(final String pModuleIdentifier, HashMap<String, String> pConfigData) 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: init(" + pModuleIdentifier + ")" );

		// Counts live instances of this class; each init must be paired with one dispose, because
		// only the dispose that brings the count back to zero releases the agent.
		InterstitialBackendSuperSonic.retainCount++;
		PluginRegistry.registerActivityLifecycleListener(this);
		
		moduleIdentifier = pModuleIdentifier;
		// Reset before Brand Connect starts, so the backend reports not ready until onInitSuccess
		// arrives.
		hasOffersReady = false;
		firstAdCredits = 0;
		
		applicationIdentifier = Utility.getStringProperty(pModuleIdentifier + "." + BACKEND_KEY_APPLICATION_IDENTIFIER, pConfigData, true, null);
		// A fresh UUID is stored here, but getUserIdentifier returns a fixed demo ID instead while
		// test mode is on.
		userIdentifier = Utility.getUuid();
		testModeEnabled = Utility.getBooleanProperty(pModuleIdentifier + "." + BACKEND_KEY_ENABLE_TESTMODE, pConfigData, true, false);
		applicationName = Utility.getStringProperty(moduleIdentifier + "." + BACKEND_KEY_APPLICATION_NAME, pConfigData, true, null);

		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: ApplicationID: " + applicationIdentifier );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: UserID       : " + getUserIdentifier() );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: Testmode     : " + testModeEnabled );
		
		// Initialization is posted to the UI thread, so its outcome arrives later through
		// onInitSuccess or onInitFail rather than before init returns.
		Application.getInstance().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				HashMap<String, String> extraParameters = null; 
				
				// Only test mode sends the extra parameter demoCampaigns=1; otherwise the extra
				// map passed on stays null.
				if (testModeEnabled)
				{
    	            extraParameters = new HashMap<String, String>();
    	            extraParameters.put("demoCampaigns", "1");
				}
    	        
    	        // Initialize Brand Connect with the application identifier, the user ID, this listener
    	        // and the optional extra parameters.
    	        String userId = getUserIdentifier();
    	        // Passing this object as the listener is what routes the agent's init, finish and
    	        // no-more-offers callbacks back into this backend.
    	        getAdAgent().initializeBrandConnect(Application.getInstance(), applicationIdentifier, userId, InterstitialBackendSuperSonic.this, extraParameters);
			}
		});

	}

	@Override
	public void dispose() 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: dispose()");

		InterstitialBackendSuperSonic.retainCount--;
		PluginRegistry.unregisterActivityLifecycleListener(this);
		// Only the last dispose releases the agent; earlier ones just unregister from lifecycle
		// events.
		if (InterstitialBackendSuperSonic.retainCount == 0)
		{
			// The release is posted to the UI thread, like the initialization in init.
			Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					// The agent may never have been created, so a null agent is skipped.
					if (mAdAgent != null)
					{
						mAdAgent.release();
						mAdAgent = null;
					}
				}
			});
		}
	}

	@Override
	public void requestInterstitial() 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: requestInterstitial()" );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: ApplicationID: " + applicationIdentifier );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: UserID       : " + getUserIdentifier() );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: Testmode     : " + testModeEnabled );

		// Nothing is fetched here: the answer comes at once from the state the init callbacks
		// left. With 5 first-ad credits ready it reports a rewarded interstitial worth 5; with no
		// offers, or 0 credits, it reports no fill.
		if (hasOffersReady && firstAdCredits > 0)
		{
			InterstitialManager.fireOnRewardedInterstitialReceived(moduleIdentifier, firstAdCredits);
		}
		else
		{
			InterstitialManager.fireOnFailedToReceiveInterstitial(moduleIdentifier, InterstitialTypes.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}
	}

	@Override
	public boolean isInterstitialReady() 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: isInterstitialReady(): " + hasOffersReady );

		// Only the offers flag is checked; firstAdCredits is not.
		return hasOffersReady;
	}

	@Override
	public void showInterstitial() 
	{
		Cocos2dxActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: showInterstitial()" );
				if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: ApplicationID: " + applicationIdentifier );
				if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: UserID       : " + getUserIdentifier() );
				if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: Testmode     : " + testModeEnabled );
				// getAdAgent creates the agent here if dispose has already cleared it.
				getAdAgent().showBrandConnect(Cocos2dxActivity.getInstance());
			}
		});
	}

	@Override
	public void onInitSuccess(BrandConnectParameters campaign) {
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: onInitSuccess()" );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: Available Ads   : " + campaign.getAvailableAds() );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: Total Credits   : " + campaign.getTotalCredits() );
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: First Ad Credits: " + campaign.getFirstAdCredit() );

		// Both counts must be positive, e.g. 3 available ads with a first-ad credit of 0 leave the
		// backend not ready.
		if (campaign.getAvailableAds() > 0 && campaign.getFirstAdCredit() > 0)
		{
			hasOffersReady = true;
			firstAdCredits = campaign.getFirstAdCredit();
		}
		else
		{
			hasOffersReady = false;
			firstAdCredits = 0;
		}
	}

	@Override
	public void onInitFail(String description) 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: onInitFail(description = " + description + ")" );
		hasOffersReady = false;
		firstAdCredits = 0;
	}

	@Override
	public void onAdFinished(String campaignName, final int receivedCredits) 
	{
		// receivedCredits is only logged; the reward reaches the game later through
		// onReceivedCurrency, after the currency update requested below.
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: onAdFinished(campaignName = " + campaignName + " receivedCredits = " + receivedCredits + ")" );
		
		// Register to be notified about balance changes
		SupersonicCurrencyUpdate.sharedInstance().registerCurrencyUpdateListener(this);
		// Inform Supersonic that a user action occurred and a balance update is necessary
		SupersonicCurrencyUpdate.sharedInstance().requestCurrencyUpdate();
	}

	@Override
	public void noMoreOffers() 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: noMoreOffers()" );
		hasOffersReady = false;
		firstAdCredits = 0;
	}

	@Override
	public String getUserIdentifier() 
	{
		// Test mode always returns the fixed demo user ID, both for Brand Connect and for the log
		// lines.
		if (testModeEnabled)
		{
			return "DemoStudio";
		}
		
		return userIdentifier;
	}

	@Override
	public String getApplicationName() 
	{
		return applicationName;
	}

	@Override
	public void onReceivedCurrency(int amount) 
	{
		if (InterstitialManager.enableLogs) Log.i(InterstitialManager.TAG, "InterstitialBackendSuperSonic: onReceivedCurrency(" + amount + ")" );
		
		// Zero or negative amounts are dropped, so only a positive balance change is reported as a
		// finished rewarded interstitial.
		if (amount > 0)
		{
			InterstitialManager.fireOnRewardedInterstitialFinished(moduleIdentifier, amount);
		}
	}

	// ==========================================================
	// Methods
	// ==========================================================
	
	public SupersonicAdsPublisherAgent getAdAgent() {
		// The agent is fetched from the library with the application as context on first use and
		// kept until dispose clears it.
		if (mAdAgent == null) {
			mAdAgent = SupersonicAdsPublisherAgent.getInstance(Application.getInstance());
		}
		
		return mAdAgent;
	}
	
	@Override
	public void	onCreate()
	{
	}
	
	@Override
	public void	onStart()
	{
	}
	
	@Override
	public void	onRestart()
	{
		// Restart, resume, pause and stop are passed to the agent only after it exists; create,
		// start and destroy do nothing.
		if (mAdAgent != null) mAdAgent.applicationRestarted(Application.getInstance());
	} 
	
	@Override
	public void	onResume()
	{
		if (mAdAgent != null) mAdAgent.applictionResumed();
	}
	
	@Override
	public void	onPause() 
	{
		if (mAdAgent != null) mAdAgent.applictionPaused();
	}
	
	@Override
	public void	onStop() 
	{
		if (mAdAgent != null) mAdAgent.applictionStopped(Application.getInstance());
	}
	
	@Override
	public void	onDestroy()
	{
	}

}
