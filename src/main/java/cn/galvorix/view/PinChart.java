/*
 * Draws humidity as consecutive pie wedges in a centred circle, cycling through four colours. The
 * width takes whatever the parent offers, and the height defaults to 200 dp unless the parent's
 * spec limits or fixes it.
 */
package cn.galvorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie chart: humidity holds each slice's sweep in degrees (they add up to 360), drawn clockwise
 * from the top, one colour per slice in the order of the legend beside it.
 */
public class PinChart extends View {
    private static final int[] COLORS = {Color.rgb(0x2E, 0x7D, 0xD7), Color.rgb(0x4C, 0xAF, 0x50),
            Color.rgb(0xFF, 0x98, 0x00), Color.rgb(0xE9, 0x1E, 0x63)};

    /**
     * Each entry is a sweep angle in degrees, not a percentage; the array is read on every draw,
     * so call invalidate() after replacing it.
     */
    public float[] humidity = new float[0];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PinChart(Context context) {
        super(context);
    }

    public PinChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The diameter is the smaller side minus 8 pixels; e.g. a 1080 by 400 view gives 392,
        // centred at left 344 and top 4.
        float d = Math.min(getWidth(), getHeight()) - 8;
        float left = (getWidth() - d) / 2;
        float top = (getHeight() - d) / 2;
        oval.set(left, top, left + d, top + d);
        // -90 degrees points straight up, because drawArc measures angles clockwise from the 3
        // o'clock direction.
        float start = -90;
        for (int i = 0; i < humidity.length; i++) {
            // A fifth slice reuses the first colour, because the index wraps modulo four.
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(oval, start, humidity[i], true, paint);
            start += humidity[i];
        }
    }
}
