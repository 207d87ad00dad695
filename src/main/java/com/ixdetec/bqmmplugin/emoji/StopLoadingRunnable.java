/*
 * onFinish callback for a thumbnail reload started by EmojiItemClickListener; it clears the holder
 * item's loading flag.
 */
package com.ixdetec.bqmmplugin.emoji;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiFaceViewHolder;

class StopLoadingRunnable implements Runnable {
    final EmojiItemClickListener listener;
    final EmojiFaceViewHolder holder;

    StopLoadingRunnable(EmojiItemClickListener listener, EmojiFaceViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.item.loading = false;
    }
}
