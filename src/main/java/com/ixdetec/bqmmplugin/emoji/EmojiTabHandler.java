/*
 * Delivers a background-loaded emoji list to an EmojiTab on the handler's thread. It holds the tab
 * through a weak reference, and a message is dropped if the tab has been collected. For
 * LOADED_EMOJIS it first passes the package guid and the list to the keyboard, when both exist,
 * and then builds the pages with loadEmojis.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import java.lang.ref.WeakReference;
import java.util.List;

class EmojiTabHandler extends Handler {
    /**
     * Code for the one message kind handled; any other what value falls through the switch.
     */
    public static final int LOADED_EMOJIS = 74599;
    WeakReference<EmojiTab> tabRef;

    EmojiTabHandler(EmojiTab tab) {
        this.tabRef = new WeakReference<EmojiTab>(tab);
    }

    @Override
    public void handleMessage(Message msg) {
        EmojiTab tab = this.tabRef.get();
        if (tab != null) {
            switch (msg.what) {
                case LOADED_EMOJIS:
                    // A message with no list is ignored, so neither the keyboard nor the tab is
                    // updated.
                    if (msg.obj != null) {
                        List emojis = (List) msg.obj;
                        if (BQMM.getInstance().getKeyboard() != null && tab.emojiPackage != null) {
                            BQMM.getInstance().getKeyboard().onInitFaceData(tab.emojiPackage.getGuid(), emojis);
                        }
                        tab.loadEmojis(emojis);
                    }
                    break;
            }
        }
    }
}
