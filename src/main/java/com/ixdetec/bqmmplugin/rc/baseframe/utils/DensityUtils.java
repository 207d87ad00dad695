/*
 * Converts sizes with display metrics: dp through the system resources, and screen height through
 * the given context.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Unit conversion from the display metrics.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dip2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5, where plain truncation would give 4.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
