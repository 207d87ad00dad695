// Stand-in for the ShareSDK internal logger (cn.sharesdk.framework.utils.d): d(Throwable) logs it.
package cn.sharesdk.framework.utils;

import android.util.Log;

public class d {
    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public int d(Throwable t) {
        return Log.w("ShareSDK", t);
    }
}
