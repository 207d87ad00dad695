/*
 * A PopupWindow whose showAsDropDown shrinks a MATCH_PARENT height to the space below the anchor
 * on API 24 and later.
 */
package cn.galvorix.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉弹出的PopupWindow
 * <br>Android 7.0起，高度为MATCH_PARENT的PopupWindow用showAsDropDown会盖住整个屏幕，
 * 这里把高度改为锚点下方剩余的高度，使弹窗从锚点下方开始
 */
public class MypopupWindow extends PopupWindow {

    public MypopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24 && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Screen height minus the bottom edge of the anchor's visible part, e.g. 1920 - 400 =
            // 1520 pixels; if the anchor reaches the screen bottom, the result is zero or less and
            // the height is left unchanged.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            if (height > 0) {
                setHeight(height);
            }
        }
        super.showAsDropDown(anchor);
    }
}
