/*
 * Runs on the background thread that EmojiTab.initEmojis starts. It posts the package's emoji list
 * to the tab's handler as a LOADED_EMOJIS message, so the pages are built on the handler's thread.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.os.Message;

class EmojiLoadRunnable implements Runnable {
    final EmojiTab tab;

    EmojiLoadRunnable(EmojiTab tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        // With no package, nothing is posted and the tab stays without pages.
        if (tab.emojiPackage != null) {
            Message message = new Message();
            message.what = EmojiTabHandler.LOADED_EMOJIS;
            message.obj = tab.emojiPackage.getEmojis();
            tab.handler.sendMessage(message);
        }
    }
}
