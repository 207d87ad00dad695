package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;

import java.lang.ref.WeakReference;

/**
 * Auto-scroll of the store banner: each message moves the banner to its next picture, from the
 * last back to the first.
 */
class BannerHandler extends Handler {

    private final WeakReference<EmojiPackageList> listRef;

    BannerHandler(EmojiPackageList packageList) {
        super(Looper.getMainLooper());
        listRef = new WeakReference<EmojiPackageList>(packageList);
    }

    @Override
    public void handleMessage(Message msg) {
        EmojiPackageList list = listRef.get();
        if (list == null || list.bannerPager == null) {
            return;
        }
        PagerAdapter adapter = list.bannerPager.getAdapter();
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        list.bannerPager.setCurrentItem((list.bannerPager.getCurrentItem() + 1) % adapter.getCount());
    }
}
