package cn.galvorix.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle observer registered by MyApplication: keeps count of the app's started and
 * resumed screens, so the app knows whether it is on screen.
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every registered instance updates the same counts.
     */
    private static int m_nStarted;
    private static int m_nResumed;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Android starts the next activity before it stops the previous one, so this count stays
        // above zero while switching screens.
        ++m_nStarted;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++m_nResumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        --m_nResumed;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --m_nStarted;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
