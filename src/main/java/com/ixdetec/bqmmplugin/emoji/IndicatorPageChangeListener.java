/*
 * Follows the recommend tab's pager. On each selection it moves the checked dot, when the tab has
 * dots, and records the page in the static index that the package tabs' listener also writes.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.support.v4.view.ViewPager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

/**
 * Page changes of the recommend tab: checks the dot of the package page shown.
 */
class IndicatorPageChangeListener implements ViewPager.OnPageChangeListener {
    final RecommendEmoticonTab tab;

    IndicatorPageChangeListener(RecommendEmoticonTab tab) {
        this.tab = tab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Unlike the package tab's listener, this one allows the dots not to exist yet and then
        // skips them.
        if (tab.indicators != null) {
            for (int i = 0; i < tab.indicators.length; i++) {
                tab.indicators[i].setChecked(i == position);
            }
        }
        // Written even when there are no dots, so the shared index follows the recommend pager as
        // well.
        BQMMConstant.keyBoardChildViewpageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
