// Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.PieChart): a small pie chart view. It
// draws its PieData's slices in the data set's colours (values written on them, as percentages when
// setUsePercentValues), the centre hole and the translucent ring round it, and a legend of colour
// boxes and slice labels; animateY grows the slices in; a tap on a slice highlights it and tells the
// OnChartValueSelectedListener, a tap elsewhere clears it.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Unlike MPAndroidChart's PieChart, this stub ignores the arguments of
 * setDragDecelerationFrictionCoef, setDrawCenterText and setRotationEnabled, so the pie never
 * turns by drag and shows no centre text. It never draws the Description. radius() fits the pie to
 * the view and the extra offsets but does not shrink it for the legend, so the legend can overlap
 * the slices, whereas the library reserves legend room.
 */
public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private Highlight[] highlighted;
    private OnChartValueSelectedListener listener;
    private boolean usePercentValues;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;
    private float phaseY = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        this.highlighted = null;
        invalidate();
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) { }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColor(int color) { holeColor = color; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }
    public void setHoleRadius(float percent) { holeRadiusPercent = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadiusPercent = percent; }
    public void setDrawCenterText(boolean enabled) { }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { }
    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTap = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setEntryLabelColor(int color) { entryLabelColor = color; }
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }
    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }

    /** Selects the given values (null: none) without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = easing.getInterpolation((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Lays out the pie's bounding square inside the view, leaving the offsets and room for the legend. */
    private float radius() {
        float w = getWidth() - dp(offsetLeft + offsetRight);
        float h = getHeight() - dp(offsetTop + offsetBottom);
        float r = Math.max(0f, Math.min(w, h) / 2f - dp(8));
        float cx = dp(offsetLeft) + w / 2f;
        float cy = dp(offsetTop) + h / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        return r;
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntryCount() == 0) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        float r = radius();
        if (sum <= 0 || r <= 0) {
            return;
        }
        float cx = oval.centerX();
        float cy = oval.centerY();
        float angle = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f * phaseY;
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
            paint.setColor(set.getColor(i));
            if (isHighlighted(i)) {
                float shift = dp(set.getSelectionShift());
                RectF shifted = new RectF(oval.left - shift, oval.top - shift, oval.right + shift, oval.bottom + shift);
                canvas.drawArc(shifted, angle + space / 2f, sweep - space, true, paint);
            } else {
                canvas.drawArc(oval, angle + space / 2f, sweep - space, true, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, r * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, r * holeRadiusPercent / 100f, paint);
        }
        drawValues(canvas, set, sum, r, cx, cy);
        drawLegend(canvas, set);
    }

    private void drawValues(Canvas canvas, PieDataSet set, float sum, float r, float cx, float cy) {
        float textRadius = drawHole ? r * (1f + holeRadiusPercent / 100f) / 2f : r * 0.6f;
        float angle = rotationAngle;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getValue()) / sum * 360f * phaseY;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(mid));
            float y = cy + (float) (textRadius * Math.sin(mid));
            float value = usePercentValues ? Math.abs(entry.getValue()) / sum * 100f : entry.getValue();
            String text = data.getValueFormatter() != null ? data.getValueFormatter().getFormattedValue(value)
                    : String.valueOf(value);
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(dp(data.getValueTextSize()));
            canvas.drawText(text, x, y, paint);
            if (drawEntryLabels && entry.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(dp(entryLabelTextSize));
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            }
            angle += sweep;
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set) {
        float box = dp(8);
        paint.setTextSize(dp(11));
        paint.setTextAlign(Paint.Align.LEFT);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float lineHeight = Math.max(box, paint.getTextSize()) + dp(legend.getYEntrySpace()) + dp(2);
        float widest = 0;
        float rowWidth = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            float w = box + dp(4) + (label == null ? 0 : paint.measureText(label));
            widest = Math.max(widest, w);
            rowWidth += w + dp(legend.getXEntrySpace());
        }
        float blockWidth = vertical ? widest : rowWidth;
        float blockHeight = vertical ? lineHeight * set.getEntryCount() : lineHeight;
        float x;
        if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = getWidth() - blockWidth - dp(4);
        } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
            x = (getWidth() - blockWidth) / 2f;
        } else {
            x = dp(4);
        }
        float y;
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            y = dp(4) + dp(legend.getYOffset());
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) {
            y = (getHeight() - blockHeight) / 2f;
        } else {
            y = getHeight() - blockHeight - dp(4) - dp(legend.getYOffset());
        }
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y, x + box, y + box, paint);
            paint.setColor(Color.DKGRAY);
            if (label != null) {
                canvas.drawText(label, x + box + dp(4), y + box, paint);
            }
            if (vertical) {
                y += lineHeight;
            } else {
                x += box + dp(4) + (label == null ? 0 : paint.measureText(label)) + dp(legend.getXEntrySpace());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null || data.getDataSet() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int index = sliceAt(event.getX(), event.getY());
        if (index < 0 || isHighlighted(index)) {
            highlighted = null;
            if (listener != null) {
                listener.onNothingSelected();
            }
        } else {
            PieEntry entry = data.getDataSet().getEntryForIndex(index);
            Highlight h = new Highlight(index);
            highlighted = new Highlight[]{h};
            if (listener != null) {
                listener.onValueSelected(entry, h);
            }
        }
        invalidate();
        performClick();
        return true;
    }

    /** Index of the slice under the point, or -1 (outside the pie, in the hole, or no data). */
    private int sliceAt(float x, float y) {
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        float r = radius();
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (sum <= 0 || distance > r || (drawHole && distance < r * holeRadiusPercent / 100f)) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float start = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / sum * 360f;
            if (angle >= start && angle < start + sweep) {
                return i;
            }
            start += sweep;
        }
        return -1;
    }
}
