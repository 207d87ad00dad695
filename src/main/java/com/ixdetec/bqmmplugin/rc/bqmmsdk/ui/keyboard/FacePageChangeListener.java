/*
 * Keeps a big-sticker FaceFragment in step with its pager: the base class checks the new page's
 * dot, then pageChanged stores the page in currentPage and calls onPositionChanged(-1).
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.widget.CompoundButton;

/**
 * Page changes of a big-sticker package page.
 */
class FacePageChangeListener extends PagePositionListener {

    private final FaceFragment fragment;

    FacePageChangeListener(FaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    CompoundButton[] indicators() {
        return fragment.radioButtons;
    }

    @Override
    void pageChanged(int position) {
        fragment.currentPage = position;
        fragment.onPositionChanged(-1);
    }
}
