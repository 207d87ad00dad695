/*
 * Keeps a sticker page's indicator buttons and current page in step with its pager. It serves
 * either an emoji page fragment or a face preload fragment, whichever constructor was given, and
 * only the former reacts to page changes.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.widget.CompoundButton;

/**
 * Page changes of sticker pages.
 */
class StickerPageChangeListener extends PagePositionListener {

    private EmojiPageFragment pageFragment;
    private FacePageFragment preloadFragment;

    StickerPageChangeListener(EmojiPageFragment fragment) {
        this.pageFragment = fragment;
    }

    StickerPageChangeListener(FacePageFragment fragment) {
        this.preloadFragment = fragment;
    }

    @Override
    CompoundButton[] indicators() {
        // Falls back to the preload fragment's indicators whenever no emoji page fragment was
        // given.
        return pageFragment != null ? pageFragment.radioButtons : preloadFragment.indicators;
    }

    @Override
    void pageChanged(int position) {
        if (pageFragment != null) {
            // The new page is stored before the fragment is notified.
            pageFragment.currentPage = position;
            pageFragment.onPositionChanged(-1);
        }
    }
}
