/*
 * Turns off child and padding clipping so pages drawn in the pager's padding stay visible, letting
 * neighbors show beside the current page when the pager has side padding.
 */
package cn.galvorix.view.circlepager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 画廊式 ViewPager：不裁剪子视图，左右两侧露出相邻的卡片（页间距由调用者 setPageMargin 设定）。
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        this(context, null);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        setClipToPadding(false);
    }
}
