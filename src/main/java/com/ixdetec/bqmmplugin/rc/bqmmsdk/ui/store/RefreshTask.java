/*
 * If its EmojiPackageList has not been collected, sends an empty message to the list's handler
 * while holding the banner pager's lock.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import java.lang.ref.WeakReference;

class RefreshTask implements Runnable {
    private WeakReference<EmojiPackageList> listRef;

    public RefreshTask(EmojiPackageList list) {
        this.listRef = new WeakReference<>(list);
    }

    @Override
    public void run() {
        if (listRef.get() == null) {
            return;
        }
        synchronized (listRef.get().bannerPager) {
            listRef.get().handler.obtainMessage().sendToTarget();
        }
    }

}
