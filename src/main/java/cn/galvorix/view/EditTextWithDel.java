/*
 * Adds a clear icon as the right compound drawable of an EditText. setDrawable decides again
 * whether the icon shows after every text change and every focus change. onTouchEvent treats a
 * release over the icon's area as a clear request: it empties the text and notifies the registered
 * onClear callback.
 */
package cn.galvorix.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.galvorix.R;

/**
 * 带删除按钮的输入框
 * <br>有输入内容且获得焦点时右侧显示删除按钮，点击删除按钮清空内容并回调onClear.onChanged()
 */
public class EditTextWithDel extends EditText {

    /**
     * 删除按钮点击后的回调
     */
    public interface onClear {
        void onChanged();
    }

    private Drawable m_imgDel;
    private onClear m_onClear;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        m_imgDel = getResources().getDrawable(R.drawable.view_edit_del);
        // The bounds must be set by hand, because setCompoundDrawables draws each drawable with
        // its existing bounds. They also give the hit width used in onTouchEvent.
        m_imgDel.setBounds(0, 0, m_imgDel.getIntrinsicWidth(), m_imgDel.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDrawable();
            }
        });
        // Sets the initial state: the icon shows only if the view already has both text and focus.
        setDrawable();
    }

    public void setOnClear(onClear clear) {
        m_onClear = clear;
    }

    /**
     * 有内容且有焦点时显示删除按钮
     */
    private void setDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = (length() > 0 && isFocused()) ? m_imgDel : null;
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only while the icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area runs from the icon's left edge to the view's right edge. With width
            // 300, right padding 10 and icon 40, x from 250 to 300 counts.
            int left = getWidth() - getPaddingRight() - m_imgDel.getBounds().width();
            if (event.getX() >= left && event.getX() <= getWidth()) {
                // Emptying the text triggers afterTextChanged, which hides the icon again.
                setText("");
                if (m_onClear != null) {
                    m_onClear.onChanged();
                }
                // Consumes the event so the base class does not also handle the tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
