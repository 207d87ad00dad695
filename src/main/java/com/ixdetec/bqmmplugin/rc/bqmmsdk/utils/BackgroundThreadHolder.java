/*
 * Starts one shared background-priority HandlerThread when the class loads and hands out its
 * Looper, so callers can build Handlers whose work runs off the main thread.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class BackgroundThreadHolder {

    private static BackgroundThreadHolder instance = new BackgroundThreadHolder();

    private HandlerThread backgroundThread;

    public BackgroundThreadHolder() {
        backgroundThread = new HandlerThread("BQMMBackgroundThread", Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThread.start();
    }

    public static Looper getLooper() {
        return instance.backgroundThread.getLooper();
    }

}
