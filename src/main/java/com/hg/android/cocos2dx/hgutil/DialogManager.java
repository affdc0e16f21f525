/*
 * Keeps one dialog backend per module identifier, each created by reflection from a class name,
 * and forwards init, dispose and dialog requests to it; button clicks travel the other way, from
 * Java to native code through fireOnDialogButtonClicked.
 */
package com.hg.android.cocos2dx.hgutil;

import java.util.HashMap;

class DialogManager {

    /**
     * Shared by all callers; a second init with the same identifier replaces the earlier map
     * entry.
     */
    private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();

    public static void init(String backendClass, String moduleIdentifier, HashMap<String, String> properties) {
        DialogBackend backend = createBackend(backendClass);
        if (backend != null) {
            backends.put(moduleIdentifier, backend);
            backend.init(moduleIdentifier, properties);
        }
    }

    public static void dispose(String moduleIdentifier) {
        DialogBackend backend = backends.remove(moduleIdentifier);
        if (backend != null) {
            backend.dispose(moduleIdentifier);
        }
    }

    /**
     * The name doubles as the module identifier for the lookup, so a name with no registered
     * backend does nothing.
     */
    public static void requestDialog(int type, String name) {
        DialogBackend backend = backends.get(name);
        if (backend != null) {
            backend.requestDialog(type, name);
        }
    }

    /**
     * Needs a public no-argument constructor; a class that is missing, not instantiable or not a
     * DialogBackend prints its stack trace and yields null, so init registers nothing.
     */
    private static DialogBackend createBackend(String className) {
        DialogBackend backend = null;
        try {
            Class<? extends DialogBackend> clazz = (Class<? extends DialogBackend>) Class.forName(className);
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

    public static void fireOnDialogButtonClicked(String identifier, int buttonIndex) {
        jniFireOnDialogButtonClicked(identifier, buttonIndex);
    }

    public enum DialogRequestType {
        DIALOG_REQUEST_TYPE_DEFAULT,
        DIALOG_REQUEST_TYPE_CUSTOM,
        DIALOG_REQUEST_TYPE_FORCED
    }

    private static native void jniFireOnDialogButtonClicked(String identifier, int buttonIndex);

}
