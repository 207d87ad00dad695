/*
 * Starts a span's animation by loading the first frame of the span's drawable, then scheduling the
 * given FrameAdvanceTask on the handler after that frame's duration. The span is held weakly, and
 * the task stops early if the span is gone or its frameAdvanceTask is cancelled.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.os.Handler;

import java.lang.ref.WeakReference;

class FirstFrameTask implements Runnable {
    private final WeakReference<BQMMAnimatedImageSpan> spanRef;
    private final Handler handler;
    private final FrameAdvanceTask frameAdvanceTask;

    public FirstFrameTask(BQMMAnimatedImageSpan span,
    		Handler handler, FrameAdvanceTask task) {
        spanRef = new WeakReference<BQMMAnimatedImageSpan>(span);
        this.handler = handler;
        this.frameAdvanceTask = task;
    }

    public void run() {
        BQMMAnimatedImageSpan span = spanRef.get();
        if (span == null) {
            return;
        }
        if (span.frameAdvanceTask != null && span.frameAdvanceTask.cancelled) {
            return;
        }
        BQMMAnimatedGifDrawable drawable = (BQMMAnimatedGifDrawable) span.drawable;
        drawable.loadFirstFrame();
        handler.postDelayed(frameAdvanceTask, drawable.getFrameDuration());
    }

}
