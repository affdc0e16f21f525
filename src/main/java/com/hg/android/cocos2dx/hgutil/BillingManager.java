/*
 * Routes in-app billing requests, keyed by a module identifier string, to BillingBackend instances
 * created by reflection from a class name, and passes results back to native code through JNI.
 * init must run for an identifier first: it maps the identifier to a class name and the class name
 * to one backend instance, and getBackend resolves both steps. Requests for an identifier with no
 * backend are dropped, except the support query, which answers false. Backends report outcomes
 * through the public fire* methods, each forwarding unchanged to its native jniFire* counterpart.
 */
package com.hg.android.cocos2dx.hgutil;

import android.util.Log;

import java.util.HashMap;

public class BillingManager {
	public static final String TAG = "InAppBilling";

	public static class PurchaseableItem {
		private String itemIdentifier;
		private boolean isConsumeable;
		
		public PurchaseableItem ( String id, boolean consumeable ) {
			itemIdentifier = id;
			isConsumeable = consumeable;
		}
		
		public String getItemIdentifier() {
			return itemIdentifier;
		}
		
		public boolean getIsConsumable() {
			return isConsumeable;
		}
	}
	
	// possible errors that can occur during billing request
	public static final int ERROR_NO_ERROR = 0;
	/**
	 * These are the codes for the error argument of fireOnFailedTransaction, from ERROR_NO_ERROR
	 * (0) up to ERROR_UNKNOWN (8).
	 */
	public static final int ERROR_USER_CANCELED = 1;
	public static final int ERROR_NETWORK_ERROR = 2;
	public static final int ERROR_BILLING_NOT_SUPPORTED = 3;
	public static final int ERROR_ITEM_UNAVAILABLE = 4;
	public static final int ERROR_DEVELOPER_ERROR = 5;
	public static final int ERROR_ITEM_ALREADY_OWNED = 6;
	public static final int ERROR_ITEM_NOT_OWNED = 7;
	public static final int ERROR_UNKNOWN = 8;
	
	/**
	 * Shared by all modules: each init call overwrites it from its own properties, so the last
	 * init decides logging for every identifier.
	 */
	public static boolean enableLogs = true;

	/**
	 * Keyed by backend class name, not by module identifier, so identifiers initialised with the
	 * same class name resolve to one instance.
	 */
	private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();
	/**
	 * Module identifier to backend class name; the first step of getBackend's lookup and the only
	 * map that dispose removes from.
	 */
	private static HashMap<String, String> 	moduleTypes = new HashMap<String, String>();

	public static void init( String moduleType, String moduleIdentifier, HashMap<String, String> properties ) {
		enableLogs = Utility.getBooleanProperty( "billingmanager.debug.logs", properties, true, false);

		// A null result (class missing, not a BillingBackend, or not instantiable) leaves both
		// maps untouched, so the identifier stays unknown and no error reaches the caller.
		BillingBackend backend = BillingManager.createBackend( moduleType );
		
		if ( backend != null	) {
			moduleTypes.put( moduleIdentifier, moduleType );
			// A second init with the same class name replaces the stored instance, and every
			// identifier of that type then reaches the new one.
			backends.put( moduleType, backend );
			
			if ( enableLogs ) {
				Log.i(TAG, "Initialize Billing Backend: " + moduleIdentifier + " (Type: " +  moduleType + ")");
			}
						
			backend.init( moduleIdentifier, properties );
		}
	}
	
	public static void dispose( String moduleIdentifier ) {
		if ( enableLogs ) {
			Log.i(TAG, "Dispose Billing Backend: " + moduleIdentifier );
		}

		// Looked up before the mapping is removed, because getBackend needs the moduleTypes entry
		// to find it.
		BillingBackend backend = getBackend( moduleIdentifier );
		// Only the identifier mapping goes; the instance stays in backends, so other identifiers
		// of the same type keep resolving to it.
		moduleTypes.remove( moduleIdentifier );
		
		if ( backend != null ) {
			backend.dispose( moduleIdentifier );
		}
	}
	
	private static BillingBackend createBackend( String backendClass ) {
		BillingBackend backend = null;
		
		try {
			// backendClass must be a fully qualified class name with a public no-argument
			// constructor for newInstance to succeed.
			Class <? extends BillingBackend > theClass = (Class<? extends BillingBackend>) Class.forName( backendClass );
			backend = theClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (ClassCastException e){		
			e.printStackTrace();
		}

		// After any caught exception the stack trace is printed and null comes back, which init
		// treats as no backend.
		return backend;
	}
	
	public static void requestInAppPurchaseSupported( String moduleIdentifier ) {
		if ( enableLogs ) {
			Log.i(TAG, "requestInAppPurchaseSupported(): " + moduleIdentifier );
		}
		
		BillingBackend backend = BillingManager.getBackend( moduleIdentifier );
		
		if ( backend != null ) {
			backend.isBillingSupported( moduleIdentifier );
		} else {
			// With no backend the native side still gets an answer, false; the other request
			// methods send nothing back in that case.
			BillingManager.fireOnInAppPurchaseSupported( moduleIdentifier, false );
		}
	}
	
	public static void requestItemInformation( String moduleIdentifier ) {
		if ( enableLogs ) {
			Log.i(TAG, "requestItemInformation(): " + moduleIdentifier );
		}
		
		BillingBackend backend = BillingManager.getBackend( moduleIdentifier );
		
		if ( backend != null ) {
			backend.requestItemInformation( moduleIdentifier );
		}
	}

	public static void requestPurchase( String moduleIdentifier, String itemIdentifier ) {
		Log.i(TAG, "requestPurchase(): " + moduleIdentifier + " Item: " + itemIdentifier );

		BillingBackend backend = BillingManager.getBackend( moduleIdentifier );

		if ( backend != null ) {
			backend.requestPurchase( moduleIdentifier, itemIdentifier );
		}
	}
	
	public static void requestRestorePurchases( String moduleIdentifier ) {
		if ( enableLogs ) {
			Log.i(TAG, "requestRestorePurchases(): " + moduleIdentifier );
		}
		
		BillingBackend backend = BillingManager.getBackend( moduleIdentifier );
		
		if ( backend != null ) {
			backend.requestRestoreTransactions( moduleIdentifier );
		}
	}
	
	
	private static BillingBackend getBackend( String moduleIdentifier ) {
		String moduleType = moduleTypes.get( moduleIdentifier );
		
		// Null when the identifier was never initialised, failed to create a backend, or was
		// disposed.
		return ( moduleType != null ) ? backends.get( moduleType ) : null;
	}
	
	// JNI module

	private static native void jniFireOnInAppPurchaseSupported( String moduleIdentifier, boolean supported );
	private static native void jniFireOnReceivedItemInformation( String moduleIdentifier, String itemName, String itemIdentifier, String priceString );
	private static native void jniFireOnReceivedItemInformationFinished( String moduleIdentifier );
	private static native void jniFireOnRestoreTransaction( String moduleIdentifier, String itemIdentifier );
	private static native void jniFireOnCompleteTransaction( String moduleIdentifier, String itemIdentifier );
	private static native void jniFireOnFailedTransaction( String moduleIdentifier, String itemIdentifier, int error );
	
	public static native void paySuccess( String moduleIdentifier, String itemIdentifier );
	
	
	/**
	 * Backends call these to report results; each adds no logic and passes its arguments straight
	 * to the native side.
	 */
	public static void fireOnCompleteTransaction( String moduleIdentifier, String itemIdentifier ) {
		BillingManager.jniFireOnCompleteTransaction( moduleIdentifier, itemIdentifier );
	}
	
	public static void fireOnFailedTransaction( String moduleIdentifier, String itemIdentifier, int error ) {
		BillingManager.jniFireOnFailedTransaction( moduleIdentifier, itemIdentifier, error );
	}
	
	public static void fireOnRestoreTransaction( String moduleIdentifier, String itemIdentifier ) {
		BillingManager.jniFireOnRestoreTransaction( moduleIdentifier, itemIdentifier );
	}
	
	public static void fireOnInAppPurchaseSupported( String moduleIdentifier, boolean supported ) {
		BillingManager.jniFireOnInAppPurchaseSupported( moduleIdentifier, supported );
	}
	
	public static void fireOnReceivedItemInformation( String moduleIdentifier, String itemName, String itemIdentifier, String priceString ) {
		BillingManager.jniFireOnReceivedItemInformation( moduleIdentifier, itemName, itemIdentifier, priceString );
	}
	
	public static void fireOnReceivedItemInformationFinished( String moduleIdentifier ) {
		BillingManager.jniFireOnReceivedItemInformationFinished( moduleIdentifier );
	}
}
