/*
 * Checks the system input backend. launchWithInput registers a keyboard with id 3 and a
 * joystick-gamepad with id 7, vendor 0x45e and product 0x2a1, with the shadow input manager before
 * InputManager.init runs, so the backend sees both devices from the start. Key and motion events
 * go straight to the activity's handlers, and their effect is read from the native-call record.
 * The @After step disposes the module so the next launch starts without it.
 */
package com.hg.android.cocos2dx.hgutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;
import com.hg.android.cocos2dx.Harness;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private static void addDevice(Context context, int id, String name, int sources, int vendor, int product) {
		InputDevice device = new InputDevice.Builder().setId(id).setName(name).setSources(sources)
				.setVendorId(vendor).setProductId(product).build();
		shadowOf((android.hardware.input.InputManager) context.getSystemService(Context.INPUT_SERVICE)).addInputDevice(device);
	}

	private static ActivityController<Application> launchWithInput() throws Exception {
		ActivityController<Application> game = Harness.launch();
		addDevice(game.get(), 3, "Keyboard", InputDevice.SOURCE_KEYBOARD, 0, 0);
		addDevice(game.get(), 7, "Pad", InputDevice.SOURCE_JOYSTICK | InputDevice.SOURCE_GAMEPAD, 0x45e, 0x2a1);
		InputManager.init("com.hg.android.cocos2dx.hgutil.InputBackendSystem", "pad", new HashMap<String, String>());
		// Idled so that callbacks pending after init are recorded before a test reads or clears
		// the record.
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	@After
	public void dispose() {
		InputManager.dispose("pad");
	}

	private static KeyEvent key(int action, int code, int deviceId, int scanCode) {
		KeyEvent event = new KeyEvent(0, 0, action, code, 0, 0, deviceId, scanCode);
		// Attaches the registered device to the event; the keyboard then reports as <internal>,
		// while the gamepad reports its id.
		shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
		return event;
	}

	@Test
	public void keysOfTheActivityReachTheNativeGame() throws Exception {
		Application game = launchWithInput().get();
		NativeGame.clear();
		game.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 3, 30));
		game.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 3, 30));
		game.onKeyDown(KeyEvent.KEYCODE_BUTTON_B, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 7, 305));
		// For the keyboard, the scan code 30 is not passed on and the key code 96 fills both
		// fields. The gamepad passes its device id, the scan code 305 and the key code 97.
		assertEquals("[jniFireOnButtonPressed[pad, <internal>, 96, 96], jniFireOnButtonReleased[pad, <internal>, 96, 96], "
				+ "jniFireOnButtonPressed[pad, 7, 305, 97]]", NativeGame.calls().toString());
	}

	@Test
	public void aConnectedJoystickIsReportedWithPaddedIds() throws Exception {
		launchWithInput();
		// Only the joystick is announced, and its vendor and product ids appear as four-digit
		// lower-case hex.
		assertEquals("[jniFireOnDeviceConnected[pad, 7, Pad, 045e, 02a1]]", NativeGame.calls().toString());
	}

	private static MotionEvent move(int deviceId, float x, float y) {
		MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		// Builds a single pointer from a joystick source on the given device, with only the X and
		// Y axes set.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] { pointer },
				new MotionEvent.PointerCoords[] { coords }, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void joystickMovesFireOnlyTheChangedAxes() throws Exception {
		Application game = launchWithInput().get();
		NativeGame.clear();
		// The second event changes only Y, so only axis 1 fires. Device 8 was never registered and
		// has no earlier values, so both of its axes fire, with axis 0 reporting X and axis 1
		// reporting Y.
		game.onGenericMotionEvent(move(7, 0.5f, 0f));
		game.onGenericMotionEvent(move(7, 0.5f, -1f));
		game.onGenericMotionEvent(move(8, 0.5f, -1f));
		assertEquals("[jniFireOnAxisChanged[pad, 7, 0, 0.5], jniFireOnAxisChanged[pad, 7, 1, -1.0], "
				+ "jniFireOnAxisChanged[pad, 8, 0, 0.5], jniFireOnAxisChanged[pad, 8, 1, -1.0]]",
				NativeGame.calls().toString());
	}

	@Test
	public void pausingTheActivityResetsTheKeys() throws Exception {
		ActivityController<Application> game = launchWithInput();
		NativeGame.clear();
		// Pausing the activity makes the backend reset held keys for the module.
		game.pause();
		assertEquals("[jniResetKeys[pad]]", NativeGame.calls().toString());
	}
}
