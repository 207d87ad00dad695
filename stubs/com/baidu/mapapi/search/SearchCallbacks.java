// Stand-in for the Baidu Map SDK search (com.baidu.mapapi.search): searches answer on the main thread
// after the call returns, as the SDK's network searches do.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

public final class SearchCallbacks {
    private static Handler handler;

    private SearchCallbacks() {
    }

    public static void post(Runnable answer) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(answer);
    }
}
