package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

/**
 * Guards against double taps.
 */
public final class ClickUtils {

    private static long lastClickTime;

    private ClickUtils() {
    }

    /**
     * True when the previous click was less than half a second ago.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < 500;
        // Stored even on a fast click, so taps at 0, 300 and 700 ms make the last two fast: each
        // gap counts from the previous tap.
        lastClickTime = now;
        return fast;
    }
}
