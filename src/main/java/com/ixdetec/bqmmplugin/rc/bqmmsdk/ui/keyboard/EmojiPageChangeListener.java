/*
 * Adapts PagePositionListener to three kinds of page owner, one per constructor, so exactly one
 * owner field is set. indicators() returns that owner's dot array. pageChanged stores the new page
 * in the owner's currentPage and calls onPositionChanged(-1) for the small-emoji and panel owners;
 * for the preload owner it does nothing beyond what the base class does.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.widget.CompoundButton;

/**
 * Page changes of the small-emoji, unicode-emoji and preload pages.
 */
class EmojiPageChangeListener extends PagePositionListener {

    private EmojiPageFragment pageFragment;
    private EmojiPanelFragment panelFragment;
    private FacePageFragment preloadFragment;

    EmojiPageChangeListener(EmojiPageFragment fragment) {
        this.pageFragment = fragment;
    }

    EmojiPageChangeListener(EmojiPanelFragment fragment) {
        this.panelFragment = fragment;
    }

    EmojiPageChangeListener(FacePageFragment fragment) {
        this.preloadFragment = fragment;
    }

    @Override
    CompoundButton[] indicators() {
        if (pageFragment != null) {
            return pageFragment.radioButtons;
        }
        if (panelFragment != null) {
            return panelFragment.rdos;
        }
        // Reached only through the FacePageFragment constructor, the one case left.
        return preloadFragment.indicators;
    }

    @Override
    void pageChanged(int position) {
        if (pageFragment != null) {
            pageFragment.currentPage = position;
            pageFragment.onPositionChanged(-1);
        } else if (panelFragment != null) {
            panelFragment.currentPage = position;
            panelFragment.onPositionChanged(-1);
        }
    }
}
