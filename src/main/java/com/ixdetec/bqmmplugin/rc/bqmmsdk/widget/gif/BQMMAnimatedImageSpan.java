package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

/**
 * An animated sticker inside text: startDraw loads the first frame and then advances the frames
 * of its {@link BQMMAnimatedGifDrawable}, redrawing the view through the invalidator; stopDraw ends
 * the loop.
 */
public class BQMMAnimatedImageSpan extends DynamicDrawableSpan {

    Drawable drawable;
    FrameAdvanceTask frameAdvanceTask;
    final ViewInvalidator invalidator;
    /**
     * Length in characters of the text the span covers, when the owner records it.
     */
    public int length;
    /**
     * The frame tasks run on the main thread, where views may be redrawn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BQMMAnimatedImageSpan(Drawable drawable, ViewInvalidator invalidator) {
        super(ALIGN_BOTTOM);
        this.drawable = drawable;
        this.invalidator = invalidator;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void startDraw() {
        // Stopping first means a second startDraw never leaves two frame loops running.
        stopDraw();
        // Only a BQMMAnimatedGifDrawable is animated; any other drawable stays still.
        if (!(drawable instanceof BQMMAnimatedGifDrawable)) {
            return;
        }
        frameAdvanceTask = new FrameAdvanceTask(this, handler);
        handler.post(new FirstFrameTask(this, handler, frameAdvanceTask));
    }

    public void stopDraw() {
        if (frameAdvanceTask != null) {
            // The task is marked cancelled, and its pending posts are removed from the handler.
            frameAdvanceTask.cancelled = true;
            handler.removeCallbacks(frameAdvanceTask);
            frameAdvanceTask = null;
        }
    }
}
