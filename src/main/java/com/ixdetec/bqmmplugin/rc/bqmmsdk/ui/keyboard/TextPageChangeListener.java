/*
 * Ties an emoji page fragment's unicode-emoji pager to that fragment. The fragment's radio buttons
 * act as page indicators, and each page change stores the new page before notifying the fragment.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.widget.CompoundButton;

/**
 * Page changes of the unicode-emoji pages.
 */
class TextPageChangeListener extends PagePositionListener {

    private final EmojiPageFragment fragment;

    TextPageChangeListener(EmojiPageFragment fragment) {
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
