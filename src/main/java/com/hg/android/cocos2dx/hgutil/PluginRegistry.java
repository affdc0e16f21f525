/*
 * Static registries that plugins join to receive callbacks the host activity forwards here:
 * activity results routed by request code, lifecycle events, input events and back-key presses.
 * Each forwarding method walks its list by index in registration order. Activity results go only
 * to the listener whose request code matches.
 */
package com.hg.android.cocos2dx.hgutil;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static registries that forward activity callbacks to plugins.
 */
public class PluginRegistry {

	/**
	 * Maps each request code issued by registerActivityResultListener to its listener, one
	 * listener per code.
	 */
	private static HashMap<Integer, IActivityResultListener> activityResultListeners = new HashMap<Integer, IActivityResultListener>();
	private static ArrayList<IActivityLifecycleListener> activityLifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IInputListener> inputlisteners = new ArrayList<IInputListener>();
	private static ArrayList<IBackkeyListener> backKeyListeners = new ArrayList<IBackkeyListener>();
	
	/**
	 * Codes are issued from 1000 upward.
	 */
	private static AtomicInteger activityResultCode = new AtomicInteger(1000);
	
	/**
	 * A null listener is not stored and gets 0. Registering the same listener twice gives it two
	 * distinct codes.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		
		if ( listener != null ) {
			// getAndAdd returns the value before the increment. The first call returns 1000 and
			// leaves the counter at 1001.
			int code = activityResultCode.getAndAdd(1);
			activityResultListeners.put(code, listener);
			
			return code;
		}
		return 0;
	}
	
	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// contains uses equals, so a repeated registration is ignored and each listener is called
		// once per event.
		if ( !activityLifecycleListeners.contains(listener) ) {
			activityLifecycleListeners.add(listener);
		}
	}
	
	public static void registerInputListener(IInputListener listener) {
		if ( !inputlisteners.contains(listener) ) {
			inputlisteners.add(listener);
		}
	}
	
	public static void registerBackkeyListener(IBackkeyListener listener) {
		if ( !backKeyListeners.contains(listener) ) {
			backKeyListeners.add(listener);
		}
	}
	
	/**
	 * The int is boxed to match the Integer keys. An unknown code leaves the map unchanged.
	 */
	public static void unregisterActivityResultListener(int requestCode) {
		activityResultListeners.remove(requestCode);
	}
	
	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		 activityLifecycleListeners.remove(listener);
	}
	

	public static void unregisterInputListener(IInputListener listener) {
		inputlisteners.remove(listener);
	}
	
	public static void unregisterBackkeyListener(IBackkeyListener listener) {
		backKeyListeners.remove(listener);
	}
	
	/**
	 * A request code with no registered listener is ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener = activityResultListeners.get(requestCode);
		if ( listener != null ) {
			listener.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	public static boolean onBackClicked() {
		boolean consumed = false;
		// The loop is bounded by the size read here, before any listener is called.
		int count = backKeyListeners.size();
		
		// every listener is notified, even after one has consumed the event
		for (int i = 0; i < count; i++) {
			IBackkeyListener listener = backKeyListeners.get(i);
		
			// onBackPressed is evaluated before the OR. If consumed came first, the short-circuit
			// would skip every listener after the first one that returns true.
			consumed = listener.onBackPressed() || consumed;
		}
		
		return consumed;
	}
	

	/**
	 * Each lifecycle method calls the same-named method on every lifecycle listener, in
	 * registration order.
	 */
	public static void onCreate() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onCreate();
		}
	}

	public static void onDestroy() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onDestroy();
		}
	}

	/**
	 * Input listeners return nothing here, so every listener sees every event and none can stop
	 * the rest.
	 */
	public static void onGenericMotionEvent(MotionEvent event) {
		int count = inputlisteners.size();
		for (int i = 0; i < count; i++) {
			IInputListener listener = inputlisteners.get(i);
		
			listener.onGenericMotionEvent(event);
		}
	}

	public static void onKeyDown(int keyCode, KeyEvent event) {
		int count = inputlisteners.size();
		for (int i = 0; i < count; i++) {
			IInputListener listener = inputlisteners.get(i);
		
			listener.onKeyDown(keyCode, event);
			
		}
	}

	public static void onKeyUp(int keyCode, KeyEvent event) {
		int count = inputlisteners.size();
		for (int i = 0; i < count; i++) {
			IInputListener listener = inputlisteners.get(i);
		
			listener.onKeyUp(keyCode, event);
		}
	}

	public static void onPause() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onPause();
		}
		
	}

	public static void onRestart() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onRestart();
		}
	}

	public static void onResume() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onResume();
		}
	}

	public static void onStart() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onStart();
		}
	}

	public static void onStop() {
		int count = activityLifecycleListeners.size();
		for (int i = 0; i < count; i++) {
			IActivityLifecycleListener listener = activityLifecycleListeners.get(i);
		
			listener.onStop();
		}
	}

	
}
