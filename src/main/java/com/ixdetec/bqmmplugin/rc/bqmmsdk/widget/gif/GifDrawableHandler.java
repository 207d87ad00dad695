/*
 * Delivers messages posted by BQMMAnimatedGifDrawable on the handler's own thread, holding the
 * drawable weakly so a pending message does not keep it alive.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class GifDrawableHandler extends Handler {
	WeakReference<BQMMAnimatedGifDrawable> drawableRef;

	GifDrawableHandler(BQMMAnimatedGifDrawable drawable) {
		drawableRef = new WeakReference<BQMMAnimatedGifDrawable>(drawable);
	}

	@Override
	public void handleMessage(Message msg) {
		BQMMAnimatedGifDrawable drawable = drawableRef.get();
		if (drawable == null)
			return;
		switch (msg.what) {
		// Skipped when no listener or no message id was given.
		case 1001: // emoji resource lost
			if (drawable.listener != null && drawable.msgId != null) {
				drawable.listener.onEmojiResourceLost(drawable.msgId);
			}
			break;
		default:
			break;
		}
	}


}
