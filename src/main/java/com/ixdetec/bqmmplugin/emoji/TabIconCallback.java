/*
 * Receives the result of the chat icon fetch started in obtainTabDrawable. On success it asks
 * BQMMExtensionModule to put the new drawable on this tab, and on failure it does nothing, so the
 * default icon stays.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.graphics.drawable.Drawable;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoadListener;

class TabIconCallback implements ImageLoadListener {
    final EmojiTab tab;

    TabIconCallback(EmojiTab tab) {
        this.tab = tab;
    }

    @Override
    public void onLoaded(Drawable drawable) {
        BQMMExtensionModule.getInstance().refreshTabIcon(tab, drawable);
    }

    @Override
    public void onFailed() {

    }
}
