/*
 * Reports game controllers and their input to native code for one module: connections,
 * disconnections, button presses and releases, and axis changes. Device tracking keeps a list of
 * known device ids and two pending lists; detection and removal fill the pending lists and fire
 * their events at once, and syncDevices then folds them into the known list. From Jelly Bean on, a
 * device listener registered on the UI thread drives this and update() returns early; on older
 * versions each update() polls the system device list. Key and motion events arrive through the
 * IInputListener callbacks, and pausing the activity resets the module's keys on the native side.
 */
package com.hg.android.cocos2dx.hgutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.cocos2dx.Application;

import java.util.ArrayList;
import java.util.HashMap;

public class InputBackendSystem implements InputBackend, IInputListener, IActivityLifecycleListener {

    /**
     * Passed with every fired event so the native side can tell which module it came from.
     */
    private String mModuleIdentifier = null;

    /* cache, one for each device */
    private HashMap<Integer, float[]> mAxisCache;

    /* device management */
    private ArrayList<Integer> mKnownDevices;
    /**
     * mKnownDevices changes only in syncDevices; these two lists hold ids seen as added or removed
     * since the last sync, whose events have already been fired.
     */
    private ArrayList<Integer> mDevicesToAdd;
    private ArrayList<Integer> mDevicesToRemove;
    /**
     * True means update() polls for devices; init clears it on Jelly Bean and later, where the
     * listener reports changes instead.
     */
    private boolean updateRequired = true;
    /**
     * The device listener registered from Jelly Bean on; dispose() unregisters it.
     */
    private android.hardware.input.InputManager.InputDeviceListener mDeviceListener;

    @Override
    @SuppressLint("NewApi")
    public void init(String moduleIdentifier, HashMap<String, String> properties) {
        if (InputManager.enableLogs) {
            Log.i(InputManager.TAG, "InputBackendSystem(" + moduleIdentifier + "): init()");
        }

        mModuleIdentifier = moduleIdentifier;

        // Each device gets one slot for each axis index from 0 to 24, matching the loop in
        // onGenericMotionEvent. All slots start at 0, so an axis resting at 0 fires nothing
        // until it moves.
        mAxisCache = new HashMap<Integer, float[]>();
        mKnownDevices = new ArrayList<Integer>();
        mDevicesToAdd = new ArrayList<Integer>();
        mDevicesToRemove = new ArrayList<Integer>();

        // Registering from the UI thread with a null handler makes the listener callbacks run on
        // that thread's looper, so the first scan and all later changes run there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // use InputDeviceListener
            updateRequired = false;
            Application.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.hardware.input.InputManager inputManager = (android.hardware.input.InputManager) Application
                            .getInstance().getSystemService(Context.INPUT_SERVICE);
                    inputManager.registerInputDeviceListener(mDeviceListener =
                            new android.hardware.input.InputManager.InputDeviceListener() {
                                @Override
                                public void onInputDeviceRemoved(int deviceId) {
                                    // only a device that was reported as connected is reported as gone
                                    if (mKnownDevices.contains(deviceId)) {
                                        mDevicesToRemove.add(deviceId);
                                        // The disconnect event goes out before the id leaves
                                        // mKnownDevices; the syncDevices call below completes the
                                        // removal.
                                        InputManager.fireOnDeviceDisconnected(mModuleIdentifier, String.valueOf(deviceId));
                                    }

                                    // sync devices directly instead of waiting for update()
                                    syncDevices();
                                }

                                @Override
                                public void onInputDeviceChanged(int deviceId) {

                                }

                                @Override
                                public void onInputDeviceAdded(int deviceId) {
                                    // getDevice can return null for an id that is already gone;
                                    // onDeviceDetected returns early on null.
                                    onDeviceDetected(InputDevice.getDevice(deviceId));

                                    // sync devices directly instead of waiting for update()
                                    syncDevices();
                                }
                            }, null);

                    // first run: detect already connected devices
                    int[] deviceIds = InputDevice.getDeviceIds();
                    // The listener only reports changes after registration, so without this scan
                    // controllers connected before init would never be reported.
                    for (int i = 0; i < deviceIds.length; i++) {
                        onDeviceDetected(InputDevice.getDevice(deviceIds[i]));
                    }

                    // sync devices directly instead of waiting for update()
                    syncDevices();
                }
            });
        }

        // listen for input callbacks
        PluginRegistry.registerInputListener(this);

        // listen for life-cycle callbacks
        PluginRegistry.registerActivityLifecycleListener(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void dispose() {
        if (InputManager.enableLogs) {
            Log.i(InputManager.TAG, "InputBackendSystem(" + mModuleIdentifier + "): dispose()");
        }

        // Null below Jelly Bean, or when the registration posted to the UI thread has not run yet.
        if (mDeviceListener != null) {
            ((android.hardware.input.InputManager) Application.getInstance().getSystemService(Context.INPUT_SERVICE))
                    .unregisterInputDeviceListener(mDeviceListener);
        }

        PluginRegistry.unregisterInputListener(this);
        PluginRegistry.unregisterActivityLifecycleListener(this);
    }

    @Override
    @SuppressLint("NewApi")
    public void update() {
        // Jelly Bean and later return here, as the listener keeps the lists current.
        if (!updateRequired) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // no input support available
            return;
        }

        int[] deviceIds = InputDevice.getDeviceIds();
        for (int i = 0, j = deviceIds.length; i < j; i++) {
            InputDevice device = InputDevice.getDevice(deviceIds[i]);
            if (device != null) {
                onDeviceDetected(device);
            }
        }

        // check if any devices have been removed
        boolean found;
        // Only ids known before this call are checked, since ids detected above are still pending;
        // a known id missing from the current system list counts as removed.
        for (int i = 0, j = mKnownDevices.size(), k = deviceIds.length; i < j; i++) {
            int deviceId = mKnownDevices.get(i);
            found = false;
            for (int l = 0; l < k; l++) {
                if (deviceIds[l] == deviceId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // device has been removed
                mDevicesToRemove.add(deviceId);
                InputManager.fireOnDeviceDisconnected(mModuleIdentifier, String.valueOf(deviceId));
            }
        }

        // Applies removals and additions so the next update() compares against the new known list.
        syncDevices();
    }

    /**
     * Queues a joystick-class device that is not yet known and fires its connect event; returns
     * true only then, and false for null, known or non-joystick devices. The callers shown ignore
     * the result.
     */
    @SuppressLint("NewApi")
    private boolean onDeviceDetected(InputDevice device) {
        boolean added = false;
        if (device == null) {
            return added;
        }
        int deviceID = device.getId();
        if (!mKnownDevices.contains(deviceID)
                && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)) {

            String id = String.valueOf(deviceID);

            String vendorId = "";
            String productId = "";
            // From KitKat on, the numeric ids are written as lowercase hex padded to four digits,
            // e.g. vendor id 0x45e gives "45e" and then "045e"; ids longer than four hex digits
            // stay as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                vendorId = Integer.toHexString(device.getVendorId());
                while (vendorId.length() < 4) {
                    vendorId = "0" + vendorId;
                }
                productId = Integer.toHexString(device.getProductId());
                while (productId.length() < 4) {
                    productId = "0" + productId;
                }
            }
            // Below KitKat both strings are still empty, so the ids come from native code by
            // device name instead.
            if (vendorId.length() == 0 || productId.length() == 0) {
                vendorId = getVendorId(device);
                productId = getProductId(device);
            }

            // The id joins mKnownDevices only at the next syncDevices.
            mDevicesToAdd.add(deviceID);
            InputManager.fireOnDeviceConnected(mModuleIdentifier, id, device.getName(), vendorId, productId);
            added = true;
        }
        return added;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (InputManager.enableLogs) {
            Log.i(InputManager.TAG, "InputBackendSystem(" + mModuleIdentifier + "): onKeyDown(" + keyCode + ", " + event
                    + ")");
        }

        // A null device skips the first branch and is reported by its device id and scan code.
        InputDevice device = event.getDevice();
        if (device != null && (device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            // non-joystick devices are reported as "<internal>" with the keyCode in place of the scanCode,
            // as their hardware buttons cannot be told apart from software buttons by the deviceId
            InputManager.fireOnButtonPressed(mModuleIdentifier, "<internal>", event.getKeyCode(), event.getKeyCode());
        } else {
            InputManager.fireOnButtonPressed(mModuleIdentifier, String.valueOf(event.getDeviceId()),
                    event.getScanCode(), event.getKeyCode());
        }
    }

    @Override
    public void onKeyUp(int keyCode, KeyEvent event) {
        if (InputManager.enableLogs) {
            Log.i(InputManager.TAG, "InputBackendSystem(" + mModuleIdentifier + "): onKeyUp(" + keyCode + ", " + event
                    + ")");
        }

        InputDevice device = event.getDevice();
        if (device != null && (device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            // non-joystick devices are reported as "<internal>" with the keyCode in place of the scanCode,
            // as their hardware buttons cannot be told apart from software buttons by the deviceId
            InputManager.fireOnButtonReleased(mModuleIdentifier, "<internal>", event.getKeyCode(), event.getKeyCode());
        } else {
            InputManager.fireOnButtonReleased(mModuleIdentifier, String.valueOf(event.getDeviceId()),
                    event.getScanCode(), event.getKeyCode());
        }

    }

    @Override
    @SuppressLint("NewApi")
    public void onGenericMotionEvent(MotionEvent event) {
        if (InputManager.enableLogs) {
            Log.i(InputManager.TAG, "InputBackendSystem(" + mModuleIdentifier + "): onGenericMotionEvent(" + event
                    + ")");
        }

        // Reading axis values through getAxisValue needs Honeycomb MR1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            // motion event is not supported
            return;
        }

        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
            // motion event is not from a joystick
            return;
        }

        // Only axes whose value changed on that device are fired.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // joystick has been moved => check axes for changes
            int deviceId = event.getDeviceId();
            float currentValue;
            // Each device gets its cache on its first move event, sized to the 25 axis indices
            // read below.
            float[] cache = mAxisCache.get(deviceId);
            if (cache == null) {
                cache = new float[25];
                mAxisCache.put(deviceId, cache);
            }
            for (int axis = 0; axis < 25; axis++) {
                currentValue = event.getAxisValue(axis);
                // Example: axis 0 cached at 0 and read as 0.5 fires once with 0.5; a following
                // event still at 0.5 fires nothing, and a return to 0 fires again.
                if (currentValue != cache[axis]) {
                    // fire axis change event
                    cache[axis] = currentValue;
                    if (InputManager.enableLogs) {
                        Log.i(InputManager.TAG, "fireOnAxisChanged: (" + axis + ")" + currentValue);
                    }
                    InputManager.fireOnAxisChanged(mModuleIdentifier, String.valueOf(deviceId), axis, currentValue);
                }
            }
        }
    }

    /**
     * Counts other devices with the same name and a lower id, e.g. three devices named alike with
     * ids 4, 6 and 9 give counts 0, 1 and 2, so native code can tell identical controllers apart
     * when it maps the name to a vendor id.
     */
    @SuppressLint("NewApi")
    private String getVendorId(InputDevice device) {
        int counter = 0;
        int[] deviceIds = InputDevice.getDeviceIds();

        // count identical devices that have the same name and a lower deviceId
        String deviceName = device.getName();
        InputDevice comparedDevice;
        for (int i = 0; i < deviceIds.length; i++) {
            comparedDevice = InputDevice.getDevice(deviceIds[i]);
            if (device.getId() > comparedDevice.getId() && deviceName.equals(comparedDevice.getName())) {
                counter++;
            }
        }

        return InputManager.getNativeVendorId(mModuleIdentifier, deviceName, counter);
    }

    /**
     * Same counting as getVendorId, passed to the native product id lookup instead.
     */
    @SuppressLint("NewApi")
    private String getProductId(InputDevice device) {
        int counter = 0;
        int[] deviceIds = InputDevice.getDeviceIds();

        // count identical devices that have the same name and a lower deviceId
        String deviceName = device.getName();
        InputDevice comparedDevice;
        for (int i = 0; i < deviceIds.length; i++) {
            comparedDevice = InputDevice.getDevice(deviceIds[i]);
            if (device.getId() > comparedDevice.getId() && deviceName.equals(comparedDevice.getName())) {
                counter++;
            }
        }

        return InputManager.getNativeProductId(mModuleIdentifier, deviceName, counter);
    }

    /**
     * get returns an Integer, so remove resolves to remove(Object) and drops the id by value, not
     * by index. Removals run before additions, so an id removed and re-added since the last sync
     * ends up known.
     */
    private void syncDevices() {
        for (int i = 0, j = mDevicesToRemove.size(); i < j; i++) {
            mKnownDevices.remove(mDevicesToRemove.get(i));
        }
        mDevicesToRemove.clear();
        mKnownDevices.addAll(mDevicesToAdd);
        mDevicesToAdd.clear();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // The only lifecycle callback that acts; each pause sends resetKeys for this module to
        // native code.
        InputManager.resetKeys(mModuleIdentifier);
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
