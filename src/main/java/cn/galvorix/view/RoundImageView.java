/*
 * Clips the image to the largest circle that fits the padded content area, centered in it; a
 * 200×120 content area gives a circle of radius 60. The reused path is rebuilt on every draw, so
 * size or padding changes apply at once.
 */
package cn.galvorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的ImageView（头像），图片按控件内切圆裁剪显示
 */
public class RoundImageView extends ImageView {

    private final Path m_path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no content area left after padding there is no circle to clip to, so it draws as a
        // plain ImageView.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        m_path.reset();
        m_path.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, Path.Direction.CW);
        // Restoring to the returned save count keeps the clip from affecting anything drawn after
        // this view.
        int save = canvas.save();
        canvas.clipPath(m_path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
