package cn.galvorix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.galvorix.R;

/**
 * 开关按钮：点击切换选中状态，打开时轨道为绿色、圆钮在右，关闭时轨道为灰色、圆钮在左
 */
public class SwitchButton extends CompoundButton {

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getResources().getDimensionPixelSize(R.dimen.switch_button_width), widthMeasureSpec);
        int height = resolveSize(getResources().getDimensionPixelSize(R.dimen.switch_button_height), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = Math.min(getWidth(), getHeight() * 5f / 3f);
        float height = width * 3f / 5f;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        float radius = height / 2f;

        // 轨道
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(getResources().getColor(isChecked() ? R.color.switch_button_on : R.color.switch_button_off));
        m_rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(m_rect, radius, radius, m_paint);

        // 圆钮
        float border = height / 15f;
        float cx = isChecked() ? left + width - radius : left + radius;
        m_paint.setColor(getResources().getColor(R.color.white));
        canvas.drawCircle(cx, top + radius, radius - border, m_paint);
    }
}
