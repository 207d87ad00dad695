/*
 * ImageView that clips its drawing to a rounded rectangle inside its padding, using a corner
 * radius read once from a dimension resource. Each onDraw rebuilds the path for the current size,
 * clips the canvas, lets ImageView draw, then restores the canvas.
 */
package cn.galvorix.view.roundImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.galvorix.R;

/**
 * 圆角的ImageView（机构logo），图片按圆角矩形裁剪显示
 */
public class RoundedImageView extends ImageView {

    private final Path m_path = new Path();
    private final RectF m_rect = new RectF();
    private float m_fRadius;

    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        m_fRadius = getResources().getDimension(R.dimen.rounded_image_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        m_rect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // An empty content area, e.g. padding larger than the view, draws without clipping.
        if (m_rect.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        m_path.reset();
        m_path.addRoundRect(m_rect, m_fRadius, m_fRadius, Path.Direction.CW);
        // Saving and restoring to this count limits the clip to the image, leaving later drawing
        // on this canvas unclipped.
        int save = canvas.save();
        canvas.clipPath(m_path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
