/*
 * Routes interstitial calls from the game to backends registered under module identifiers, and
 * relays backend events to native code. init builds a backend by reflection from a class name,
 * stores it under its module identifier and then calls its init. The other calls look the backend
 * up and do nothing, or return false, when none is registered. The fire methods are called by
 * backends and pass their events to native methods, with error enums sent as their ordinal.
 */
package com.hg.android.cocos2dx.hgutil;

import android.view.View;

import com.hg.android.cocos2dx.Application;
import com.jallatro.ninjaherocats.qq.R;

import java.util.HashMap;

public class InterstitialManager 
{
	
	// ==========================================================
	// Constants
	// ==========================================================
	
	public final static String TAG = "InterstitialManager";
	/**
	 * Read again by every init, so the last init's config decides logging for all backends.
	 */
	public final static String KEY_DEBUG_LOGS = "interstitialmanager.debug.logs";

	// ==========================================================
	// Fields
	// ==========================================================
	
	public static boolean enableLogs = false;

	/**
	 * Keyed by module identifier; a second init with the same identifier replaces the entry
	 * without disposing the earlier backend.
	 */
	private static HashMap<String, InterstitialBackend> backends = new HashMap<String, InterstitialBackend>();

	
	// ==========================================================
	// Methods
	// ==========================================================


	public static void init(String pModuleType, String pModuleIdentifier, HashMap<String, String> pConfigData) 
	{
		enableLogs = Utility.getBooleanProperty(KEY_DEBUG_LOGS, pConfigData, true, false);
		
		InterstitialBackend backend = InterstitialManager.createBackend(pModuleType);
		// A class name that cannot be loaded or built leaves nothing registered, so later calls
		// for that module are ignored.
		if (backend != null)
		{
			backends.put(pModuleIdentifier, backend);
			backend.init(pModuleIdentifier, pConfigData);
		}
	}
	
	public static void dispose(String pModuleIdentifier)
	{
		// remove makes disposal once-only: a second dispose for the same identifier finds nothing.
		InterstitialBackend backend = backends.remove(pModuleIdentifier);
		if (backend != null)
		{
			backend.dispose();
		}
	}
	
	public static void requestInterstitial(String pModuleIdentifier)
	{
		InterstitialBackend backend = backends.get(pModuleIdentifier);
		if (backend != null)
		{
			backend.requestInterstitial();
		}
	}
	
	public static boolean isInterstitialReady(String pModuleIdentifier)
	{
		InterstitialBackend backend = backends.get(pModuleIdentifier);
		if (backend != null)
		{
			return backend.isInterstitialReady();
		}
		
		return false;
	}
	
	public static void showInterstitial(String pModuleIdentifier)
	{
		InterstitialBackend backend = backends.get(pModuleIdentifier);
		if (backend != null)
		{
			backend.showInterstitial();
		}
	}

	
	// ==========================================================
	// Methods creating and configure InterstitialBackends
	// ==========================================================

	
	private static InterstitialBackend createBackend(String moduleType) 
	{
		InterstitialBackend result = null;
		
		try {
			// moduleType must be a fully qualified name of a class with an accessible no-argument
			// constructor, e.g. com.hg.android.cocos2dx.hgutil.InterstitialBackendSuperSonic; a
			// class that is not an InterstitialBackend fails with ClassCastException on the
			// assignment.
			Class<? extends InterstitialBackend> backendClass = (Class<? extends InterstitialBackend>) Class.forName(moduleType);
			result = backendClass.newInstance();
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		// Every failure above is printed and leaves result null, which init treats as nothing to
		// register.
		return result;
	}


	// ==========================================================
	// Methods calling back to Cocos2d-x
	// ==========================================================

	
	public static void fireOnInterstitialReceived(String moduleIdentifier)
	{
		jniFireOnInterstitialReceived(moduleIdentifier);
	}
	
	public static void fireOnRewardedInterstitialReceived(String moduleIdentifier, int reward)
	{
		jniFireOnRewardedInterstitialReceived(moduleIdentifier, reward);
	}
	
	public static void fireOnRewardedInterstitialFinished(String moduleIdentifier, int reward)
	{
		jniFireOnRewardedInterstitialFinished(moduleIdentifier, reward);
	}
	
	public static void fireOnFailedToReceiveInterstitial(String moduleIdentifier, InterstitialTypes.InterstitialErrors errorCode)
	{
		// The native side receives the enum's ordinal, so reordering InterstitialErrors changes
		// the codes it sees.
		jniFireOnFailedToReceiveInterstitial(moduleIdentifier, errorCode.ordinal());
	}
	
	public static void fireOnPresentInterstitial(String moduleIdentifier)
	{
		jniFireOnPresentInterstitial(moduleIdentifier);
	}
	
	public static void fireOnInterstitialDismissed(String moduleIdentifier)
	{
		// Focus goes back to the GL surface view, when the activity has one, before the dismissal
		// is reported.
		View glView = Application.getInstance().findViewById(R.id.gl_surfaceview);
        if (glView != null) {
            glView.requestFocus();
        }
		jniFireOnInterstitialDismissed(moduleIdentifier);
	}
	
	public static void fireOnLeaveApplication(String moduleIdentifier)
	{
		jniFireOnLeaveApplication(moduleIdentifier);
	}

	/**
	 * Implemented in the native library; calling any of these before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static native void jniFireOnInterstitialReceived(String moduleIdentifier);
	private static native void jniFireOnRewardedInterstitialReceived(String moduleIdentifier, int reward);
	private static native void jniFireOnRewardedInterstitialFinished(String moduleIdentifier, int reward);
	private static native void jniFireOnFailedToReceiveInterstitial(String moduleIdentifier, int errorCode);
	private static native void jniFireOnPresentInterstitial(String moduleIdentifier);
	private static native void jniFireOnInterstitialDismissed(String moduleIdentifier);
	private static native void jniFireOnLeaveApplication(String moduleIdentifier);

}
