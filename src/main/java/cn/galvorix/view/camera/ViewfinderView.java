/*
 * Draws a scan overlay: a mask around a square frame, L-shaped corner marks and, once
 * drawViewfinder has been called, a line stepping down the frame. The frame comes from
 * CameraManager's screen-based rectangle when it has been initialized, else from this view's own
 * size, so the two agree only if the view fills the screen. The line animates because each draw
 * schedules a redraw of the frame area 30 ms later.
 */
package cn.galvorix.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.galvorix.R;

/**
 * 扫码取景框：取景框外半透明遮罩，框的四角；开始扫码后还有一条上下移动的扫描线
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    private static final int SCAN_STEP = 6; // 扫描线每次移动的像素

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int frameColor;
    /**
     * -1 lies above any frame, so the first scanning draw starts the line at the frame top.
     */
    private int scanLineTop = -1;
    private boolean scanning = false; // 开始扫码(drawViewfinder)后才画移动的扫描线

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        frameColor = getResources().getColor(R.color.viewfinder_frame);
    }

    private Rect getFrame() {
        CameraManager manager = CameraManager.get();
        if (manager != null) {
            return manager.getFramingRect();
        }
        // Same three-fifths centered square as CameraManager.getFramingRect, measured against this
        // view instead of the screen.
        int size = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        int width = getWidth();
        int height = getHeight();

        // 遮罩
        paint.setColor(maskColor);
        // Four bands, above, left, right and below the frame, cover the outside without
        // overlapping, so the translucent mask is equally dark everywhere.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // 四个角
        paint.setColor(frameColor);
        // Each corner arm is a tenth of the frame side and its thickness a fifth of that, at least
        // 2 px: a 648 px frame gives 64 px arms 12 px thick.
        int corner = frame.width() / 10;
        int thick = Math.max(2, corner / 5);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        if (!scanning) {
            return;
        }

        // 扫描线
        if (scanLineTop < frame.top || scanLineTop >= frame.bottom - thick) {
            // The line restarts at the top when it is outside the frame or within thick pixels of
            // the bottom; otherwise it moves down 6 px per draw, roughly 200 px per second at the
            // 30 ms delay.
            scanLineTop = frame.top;
        } else {
            scanLineTop += SCAN_STEP;
        }
        canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + thick / 2 + 1, paint);

        // Only the frame area is invalidated, so the animation does not redraw the mask outside
        // it.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * 开始扫码时调用：重新绘制取景框并显示移动的扫描线
     */
    public void drawViewfinder() {
        scanning = true;
        invalidate();
    }
}
