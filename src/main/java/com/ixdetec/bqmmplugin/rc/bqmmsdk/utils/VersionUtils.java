/*
 * Reports whether the running platform is at least a given release by comparing the SDK level with
 * version codes.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
final class VersionUtils {

    private VersionUtils() {
    }

    static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
