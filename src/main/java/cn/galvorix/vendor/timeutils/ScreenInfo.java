/*
 * Reads the display height in pixels once, when constructed, from the context's resources.
 */
package cn.galvorix.vendor.timeutils;

import android.content.Context;

/**
 * 屏幕尺寸（像素）
 */
public class ScreenInfo {

    private final int height;

    public ScreenInfo(Context context) {
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getHeight() {
        return height;
    }
}
