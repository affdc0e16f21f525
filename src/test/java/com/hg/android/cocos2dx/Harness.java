package com.hg.android.cocos2dx;

import android.os.Looper;
import android.os.SystemClock;

import com.hg.android.cocos2dx.hgutil.SupersonicCurrencyUpdate;
import com.jallatro.pay.Payment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import stubs.NativeGame;

/** Starts the game activity as the app does, on state that earlier tests left clean. */
public class Harness {

	public static ActivityController<Application> launch() throws Exception {
		NativeGame.clear();
		setStatic(Payment.class, "instance", null);
		setStatic(Application.class, "buyTime", 0L);
		setStatic(SupersonicCurrencyUpdate.class, "instance", null);
		Payment.config = null;
		// the clock of Robolectric starts near 0; the app's time guards expect a wall clock
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 3600000);
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Runs the main looper until the condition holds, as other threads answer. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// counted, as this package's clock is Robolectric's, which stands still
		for (int tries = 0; !condition.call(); tries++) {
			if (tries == 1000) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until a call of that name reaches the native game. */
	public static NativeGame.Call awaitNative(final String name) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !NativeGame.calls(name).isEmpty();
			}
		});
		return NativeGame.calls(name).get(0);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
