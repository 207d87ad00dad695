/*
 * onStart callback for a thumbnail reload started by EmojiItemClickListener; it marks the holder's
 * item as loading.
 */
package com.ixdetec.bqmmplugin.emoji;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiFaceViewHolder;

class StartLoadingRunnable implements Runnable {
    final EmojiItemClickListener listener;
    final EmojiFaceViewHolder holder;

    StartLoadingRunnable(EmojiItemClickListener listener, EmojiFaceViewHolder holder) {
        this.listener = listener;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.item.loading = true;
    }
}
