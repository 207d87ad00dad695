/*
 * Closes the given activity after five minutes with no call to onActivity. The countdown starts in
 * the constructor, and shutdown cancels it.
 */
package cn.galvorix.utils.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页面一段时间没有操作（没有扫到码）就关闭页面
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY = 5 * 60 * 1000L; // 5分钟

    private final Activity activity;
    /**
     * Bound to the main looper, so finish runs on the UI thread whichever thread calls onActivity.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * 有操作时重新计时
     */
    public void onActivity() {
        // Removing the pending task first keeps at most one finish queued, so each call restarts
        // the full delay.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY);
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
