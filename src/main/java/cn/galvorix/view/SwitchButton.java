/*
 * Subclasses SwitchCompat without changes, passing each constructor's arguments to the matching
 * parent constructor, so layouts can use this class name and keep the support library's toggle
 * behavior.
 */
package cn.galvorix.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * 开关按钮：点击切换选中状态（support库的SwitchCompat）
 */
public class SwitchButton extends SwitchCompat {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
