package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;

import java.util.List;

/**
 * The pictures of the store banner, one per page.
 */
class BannerPagerAdapter extends EmojiPagerAdapter {

    BannerPagerAdapter(EmojiPackageList packageList, List<ImageView> pictures) {
        super(pictures);
    }
}
