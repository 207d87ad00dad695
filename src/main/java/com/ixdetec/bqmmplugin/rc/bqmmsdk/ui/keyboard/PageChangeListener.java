/*
 * Connects the recommend page's pager to its indicator dots: the base class checks the dot for the
 * new page and records the index, and pageChanged adds nothing for this page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.widget.CompoundButton;

/**
 * Page changes of the recommend page.
 */
class PageChangeListener extends PagePositionListener {

    private final RecommendPackageFragment fragment;

    PageChangeListener(RecommendPackageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    CompoundButton[] indicators() {
        return fragment.radioButtons;
    }

    @Override
    void pageChanged(int position) {
    }
}
