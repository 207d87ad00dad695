/*
 * Draws a bordered text button that can fill from the left to show download progress.
 * setProgressText stores the percent and appends it to the label, and setState chooses whether the
 * fill is drawn. The fill and the cover text color appear only when state is STATE_DOWNLOADING and
 * progress is not negative, so callers need both setState(1) and a progress call. setProgress,
 * showProgress and updateProgress are plain aliases of setProgressText.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button of a package: shows its text, and while downloading (state 1) the progress in
 * percent as a filled bar behind the text.
 */
public class DownloadButton extends TextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;

    private int state = STATE_NORMAL;
    /**
     * Progress in percent, or below 0 when none is shown.
     */
    private float progress = -1;
    private int progressColor = 0xFF36CAB6;
    private int secondColor = 0xFFE0E0E0;
    private int stockColor = 0xFFBCBCBC;
    private int textColor = 0xFF36CAB6;
    private int textCoverColor = 0xFFFFFFFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public DownloadButton(Context context) {
        super(context);
        init();
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setState(int state) {
        this.state = state;
        updateTextColor();
        invalidate();
    }

    public int getState() {
        return state;
    }

    public void setCurrentText(String text) {
        setText(text);
    }

    /**
     * Shows text and progress (percent); a negative progress shows the text alone.
     */
    public void setProgressText(String text, float percent) {
        progress = percent;
        // Math.round on a float gives an int, so "Downloading" at 42.6 becomes "Downloading 43%";
        // a negative percent leaves the text unchanged.
        setText(percent >= 0 ? text + " " + Math.round(percent) + "%" : text);
        updateTextColor();
        invalidate();
    }

    public void setProgress(String text, float percent) {
        setProgressText(text, percent);
    }

    public void showProgress(String text, float percent) {
        setProgressText(text, percent);
    }

    public void updateProgress(String text, float percent) {
        setProgressText(text, percent);
    }

    /**
     * resetProgress leaves state alone; reset also returns state to STATE_NORMAL.
     */
    public void resetProgress() {
        progress = -1;
        updateTextColor();
        invalidate();
    }

    public void reset() {
        state = STATE_NORMAL;
        resetProgress();
    }

    public void setBackgroundProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setBackgroundSecondColor(int color) {
        secondColor = color;
        invalidate();
    }

    public void setStockColor(int color) {
        stockColor = color;
        invalidate();
    }

    public void setTextCoverColor(int color) {
        textCoverColor = color;
        updateTextColor();
    }

    /**
     * The caller's color is stored rather than applied directly, so updateTextColor can switch
     * between it and the cover color without losing it.
     */
    @Override
    public void setTextColor(int color) {
        textColor = color;
        updateTextColor();
    }

    private void updateTextColor() {
        // The cover color is used only while the fill is drawn, so the text stays readable against
        // progressColor.
        super.setTextColor(state == STATE_DOWNLOADING && progress >= 0 ? textCoverColor : textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An inset of 1 with the 2 px stroke drawn later centres the border on the rect edge, so
        // it spans 0 to 2 px and stays inside the view.
        float inset = 1f;
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (state == STATE_DOWNLOADING && progress >= 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(secondColor);
            canvas.drawRect(rect, paint);
            paint.setColor(progressColor);
            // The width is clamped at 100 percent. For example, a 200 px wide view gives a 198 px
            // rect, and progress 50 ends the fill at 1 + 99 = 100.
            canvas.drawRect(rect.left, rect.top, rect.left + rect.width() * Math.min(progress, 100f) / 100f,
                    rect.bottom, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(stockColor);
        canvas.drawRect(rect, paint);
        // The text is drawn last, on top of the fill and the border.
        super.onDraw(canvas);
    }
}
