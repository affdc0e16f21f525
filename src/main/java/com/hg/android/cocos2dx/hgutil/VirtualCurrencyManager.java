package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

/**
 * Virtual currency facade class. The virtual currency manager offers a set of
 * static methods which control the virtual currency configured.
 * 
 * Every manager can register multiple providers of virtual currency interfaces.
 */
public class VirtualCurrencyManager {
	public static final String TAG = "VirtualCurrencyManager";
	/**
	 * Binary flag to enable logging.
	 */
	public static boolean enableLogs = false;

	/**
	 * The backends, which are currently active.
	 */
	private static HashMap<String, VirtualCurrencyBackend> backends = new HashMap<String, VirtualCurrencyBackend>();

	/**
	 * Creates the backend of the given class and registers it under the
	 * given identifier.
	 */
	public static void init(String backendClassname, String synonym, HashMap<String, String> backendData)
	{
		enableLogs = Utility.getBooleanProperty("virtualcurrencymanager.debug.logs", backendData, true, false);
		VirtualCurrencyBackend backend = createBackend(backendClassname);
		if (backend != null) {
			backends.put(synonym, backend);
			backend.init(synonym, backendData);
		}
	}

	public static void dispose(String synonym) {
		VirtualCurrencyBackend backend = backends.remove(synonym);
		if (backend != null) {
			backend.dispose();
		}
	}

	public static void requestOffers(String synonym) {
		VirtualCurrencyBackend backend = backends.get(synonym);
		if (backend != null) {
			backend.requestOffers();
		}
	}

	public static void requestCurrencyUpdate(String synonym) {
		VirtualCurrencyBackend backend = backends.get(synonym);
		if (backend != null) {
			backend.requestCurrencyUpdate();
		}
	}

	private static VirtualCurrencyBackend createBackend(String name) {
		VirtualCurrencyBackend backend = null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends VirtualCurrencyBackend> backendClass = (Class<? extends VirtualCurrencyBackend>) Class.forName(name);
			backend = backendClass.newInstance();
		} catch(InstantiationException exc) {
			exc.printStackTrace();
		} catch(IllegalAccessException exc) {
			exc.printStackTrace();
		} catch(ClassNotFoundException exc) {
			exc.printStackTrace();
		} catch(ClassCastException exc) {
			exc.printStackTrace();
		}
		return backend;
	}

	public static void fireOnCoinsEarned(String synonym, int value) {
		jniFireOnCoinsEarned(synonym, value);
	}

	public static void fireOnOfferwallClosed(String synonym) {
		jniFireOnOfferwallClosed(synonym);
	}

	private static native void jniFireOnCoinsEarned(String synonym, int value);

	private static native void jniFireOnOfferwallClosed(String synonym);
}
