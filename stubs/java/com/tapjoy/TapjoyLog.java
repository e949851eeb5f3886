package com.tapjoy;

import android.util.Log;

/** Stand-in for Tapjoy's logging switch: it switches the stand-in's own logging. */
public class TapjoyLog {
    private static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    static void i(String message) {
        if (enabled) {
            Log.i("TapjoyConnect", message);
        }
    }
}
