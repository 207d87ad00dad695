/*
 * Shrinks and fades each page linearly with its distance from the center, capped at one page: at
 * position 0.5 a page is scaled to 0.925 with alpha 0.8, and at 1 or beyond to 0.85 with alpha
 * 0.6.
 */
package cn.galvorix.view.circlepager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 画廊翻页效果：当前卡片原大，离开中间的卡片按距离缩小并变淡。
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
