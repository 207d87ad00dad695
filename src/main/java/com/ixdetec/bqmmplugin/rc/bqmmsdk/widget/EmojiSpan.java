package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * An emoji picture inside text; while loading it is drawn half transparent.
 */
public class EmojiSpan extends DynamicDrawableSpan {

    private final Drawable drawable;
    private boolean loading;
    /**
     * Length in characters of the text the span covers, when the owner records it.
     */
    public int length;

    public EmojiSpan(Drawable drawable) {
        // ALIGN_BOTTOM sits the picture on the bottom of the line.
        super(ALIGN_BOTTOM);
        this.drawable = drawable;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // Alpha is set at draw time, so a change to loading shows only on the text's next redraw.
        // 128 is about half opaque.
        drawable.setAlpha(loading ? 128 : 255);
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }
}
