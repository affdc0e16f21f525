/*
 * Static entry point for input modules: it creates a backend per module identifier by reflection,
 * routes init, dispose and update to it, and forwards the events backends report to native
 * methods. Backends call the fire methods and the native vendor and product id lookups; native
 * code answers those lookups and receives the events.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

public class InputManager {
    public static final String TAG = "InputManager";

    /**
     * Keyed by module identifier; init with an identifier already present replaces the entry.
     */
    private static HashMap<String, InputBackend> backends = new HashMap<String, InputBackend>();
    
    /**
     * Static and shared by all modules, so the value read by the latest init applies to every
     * backend's logging.
     */
    public static boolean enableLogs = false;

    public static void init(String backendClass, String moduleIdentifier, HashMap<String, String> properties) {
        // Read before the backend is created, so the backend's own init logging already follows
        // it.
        enableLogs = Utility.getBooleanProperty("inputmanager.debug.logs", properties, true, false);
        InputBackend backend = createBackend(backendClass);
        if (backend != null) {
            backends.put(moduleIdentifier, backend);
            backend.init(moduleIdentifier, properties);
        }
    }

    /**
     * Removal comes first, so after dispose the identifier no longer routes update calls.
     */
    public static void dispose(String moduleIdentifier) {
        InputBackend backend = backends.remove(moduleIdentifier);
        if (backend != null) {
            backend.dispose();
        }
    }

    /**
     * Backends that poll for devices, such as InputBackendSystem below Jelly Bean, only notice
     * device changes when this is called.
     */
    public static void update(String moduleIdentifier) {
        InputBackend backend = backends.get(moduleIdentifier);
        if (backend != null) {
            backend.update();
        }
    }

    /**
     * Needs a public no-argument constructor; a missing, non-instantiable or non-InputBackend
     * class prints its stack trace and returns null, and init then registers nothing.
     */
    private static InputBackend createBackend(String className) {
        InputBackend backend = null;
        try {
            Class<? extends InputBackend> clazz = (Class<? extends InputBackend>) Class.forName(className);
            backend = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return backend;
    }

    /* methods to fire native code callbacks */
    public static void fireOnDeviceConnected(String module, String deviceId, String deviceName, String vendorId, String productId) {
        // Each fire method passes its arguments unchanged to the matching native method.
        jniFireOnDeviceConnected(module, deviceId, deviceName, vendorId, productId);
    }

    public static void fireOnDeviceDisconnected(String module, String deviceId) {
        jniFireOnDeviceDisconnected(module, deviceId);
    }

    public static void fireOnButtonPressed(String module, String deviceId, int scanCode, int keyCode) {
        jniFireOnButtonPressed(module, deviceId, scanCode, keyCode);
    }

    public static void fireOnButtonReleased(String module, String deviceId, int scanCode, int keyCode) {
        jniFireOnButtonReleased(module, deviceId, scanCode, keyCode);
    }

    public static void fireOnAxisChanged(String module, String deviceId, int axis, float value) {
        jniFireOnAxisChanged(module, deviceId, axis, value);
    }
    
    /**
     * sameDeviceCount is the number of devices sharing the name with a lower id, letting the
     * native side separate identical controllers.
     */
    public static String getNativeVendorId(String module, String deviceName, int sameDeviceCount) {
        return jniGetNativeVendorId(module, deviceName, sameDeviceCount);
    }
    
    public static String getNativeProductId(String module, String deviceName, int sameDeviceCount) {
        return jniGetNativeProductId(module, deviceName, sameDeviceCount);
    }

    public static void resetKeys(String module) {
        jniResetKeys(module);
    }

    /**
     * Implemented in native code, outside Java.
     */
    private static native void jniFireOnDeviceConnected(String module, String deviceId, String deviceName, String vendorId, String productId);

    private static native void jniFireOnDeviceDisconnected(String module, String deviceId);

    private static native void jniFireOnButtonPressed(String module, String deviceId, int scanCode, int keyCode);

    private static native void jniFireOnButtonReleased(String module, String deviceId, int scanCode, int keyCode);

    private static native void jniFireOnAxisChanged(String module, String deviceId, int axis, float value);
    
    private static native String jniGetNativeVendorId(String module, String deviceName, int sameDeviceCount);

    private static native String jniGetNativeProductId(String module, String deviceName, int sameDeviceCount);

    private static native void jniResetKeys(String module);

}
