/*
 * Writes the plugin's debug messages to logcat under a single tag.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.util.Log;

/**
 * Debug log of the emoji plugin.
 */
public final class KJLoger {

    private static final String TAG = "BQMM";

    private KJLoger() {
    }

    public static void debug(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg, Throwable t) {
        Log.d(TAG, String.valueOf(msg), t);
    }
}
