/*
 * Debug logging under tag "OAID": print writes nothing until enable() is called, and prints a null
 * argument as "<null>".
 */
package com.caldario.oaid;

import android.util.Log;

public final class OAIDLog {

    private OAIDLog() {

    }

    private static boolean enable;
    private static final String TAG = "OAID";

    public static void print(Object object) {
        if (!enable) {
            return;
        }
        if (object == null) {
            object = "<null>";
        }
        Log.d(TAG, object.toString());
    }

    public static void enable() {
        OAIDLog.enable = true;
    }
}
