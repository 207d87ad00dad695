// Stand-in for the Baidu Map SDK (com.baidu.mapapi): there is no native map engine to load, so
// initialising does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
