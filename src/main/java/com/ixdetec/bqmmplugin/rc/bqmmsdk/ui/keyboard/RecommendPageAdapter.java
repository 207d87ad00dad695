package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;

import java.util.List;

/**
 * The pages of the recommend page, one per recommended package.
 */
class RecommendPageAdapter extends EmojiPagerAdapter {

    RecommendPageAdapter(RecommendPackageFragment fragment, List<View> pages) {
        super(pages);
    }
}
