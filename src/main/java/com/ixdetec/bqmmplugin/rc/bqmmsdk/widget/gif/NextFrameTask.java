/*
 * Other half of the animation loop: on a pool thread it decodes the frame after the current index,
 * then posts the callback back to the handler. It stops if the span is gone or its
 * frameAdvanceTask is cancelled.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.os.Handler;

import java.lang.ref.WeakReference;

class NextFrameTask implements Runnable {
    private final WeakReference<BQMMAnimatedImageSpan> spanRef;
    private final Handler handler;
    private final Runnable callback;

    public NextFrameTask(BQMMAnimatedImageSpan span,
    		Handler handler, Runnable callback) {
        spanRef = new WeakReference<BQMMAnimatedImageSpan>(span);
        this.handler = handler;
        this.callback = callback;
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
        drawable.loadNextFrame();
        long now = System.currentTimeMillis();
        // With a 100 ms frame, 30 ms elapsed since nextFrame gives 70 and a post after 100 ms; 120
        // ms elapsed gives -20 and an immediate post.
        long delay = drawable.getFrameDuration() - (now - drawable.lastFrameTime);
        if (delay > 0) {
			handler.postDelayed(callback, drawable.getFrameDuration());
		} else {
			handler.post(callback);
		}
    }
}
