/*
 * One half of the animation loop: on the handler it moves the drawable to its next frame and
 * invalidates the view. It then hands decoding of the following frame to the common thread pool as
 * a NextFrameTask, which reposts this task.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.os.Handler;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import java.lang.ref.WeakReference;

final class FrameAdvanceTask implements Runnable {
	private final WeakReference<BQMMAnimatedImageSpan> spanRef;
	private final Handler handler;
	/**
	 * Setting this to true ends the loop; FirstFrameTask and NextFrameTask also check it through
	 * the span.
	 */
	Boolean cancelled;

	public FrameAdvanceTask(BQMMAnimatedImageSpan span, Handler handler) {
		spanRef = new WeakReference<BQMMAnimatedImageSpan>(span);
		this.handler = handler;
		this.cancelled = false;
	}

	public void run() {
		if (cancelled)
			return;
		BQMMAnimatedImageSpan span = spanRef.get();
		if (span == null) {
			return;
		}
		BQMMAnimatedGifDrawable drawable = (BQMMAnimatedGifDrawable) span.drawable;
		drawable.nextFrame();
		span.invalidator.invalidate();
		BQMM.getInstance().getCommonThreadPool()
				.execute(new NextFrameTask(span, handler, this));
	}

}
