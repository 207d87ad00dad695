package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

/**
 * Base of the keyboard pages' pager listeners: on a page change the page's indicator dot is
 * checked, the page remembered (BQMMConstant.keyBoardChildViewpageIndex) and the owner told.
 */
abstract class PagePositionListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot at the new position ends up checked; null dots are skipped, and a position
        // past the array leaves all dots unchecked.
        CompoundButton[] dots = indicators();
        if (dots != null) {
            for (int i = 0; i < dots.length; i++) {
                if (dots[i] != null) {
                    dots[i].setChecked(i == position);
                }
            }
        }
        BQMMConstant.keyBoardChildViewpageIndex = position;
        // Runs after the shared index is set, so the owner already sees the new page there.
        pageChanged(position);
    }

    /**
     * The owner's indicator dots, or null.
     */
    abstract CompoundButton[] indicators();

    abstract void pageChanged(int position);
}
