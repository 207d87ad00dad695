/*
 * Runs on the main looper after a download succeeds: hides the loading animation, shows the
 * sticker in the cell's text view and makes the cell clickable.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.view.View;

class StickerShowTask implements Runnable {
    final EmojiImageCallback owner;

    StickerShowTask(EmojiImageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.imageView.setMovie(null);
        // Hiding the loader uncovers the text view beneath it in the same frame.
        owner.imageView.setVisibility(View.GONE);
        owner.textView.showEmoji(owner.emoji);
        owner.textView.setDisableEmojiDetail(true);
        owner.textView.setDisableNextListenerUntilSuccess();
        owner.textView.setOnClickListener(new StickerClickListener(this));
    }
}
