/*
 * Ties one package tab's pager to that tab. Each page selection writes into the tab's own fields
 * and also into a static index that the recommend tab's listener writes too, so the index holds
 * the page of whichever pager changed last.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.support.v4.view.ViewPager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

/**
 * Page changes of a package tab: checks the page's dot, remembers the page and ends a preview.
 */
class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {
    final EmojiTab tab;

    EmojiPageChangeListener(EmojiTab tab) {
        this.tab = tab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tab's indicators array must be set before its pager can select a page, and it should
        // hold one dot per page so that exactly one dot is checked.
        for (int i = 0; i < tab.indicators.length; i++) {
            tab.indicators[i].setChecked(i == position);
        }
        tab.currentPage = position;
        BQMMConstant.keyBoardChildViewpageIndex = position;
        // Runs only after currentPage is updated, so the tab already sees the new page when it
        // handles -1.
        tab.onPositionChanged(-1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
