/*
 * Runs when a thumbnail fails to load and sets the holder's item to not loaded, so its item id
 * falls back to -1.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

class ClearLoadingRunnable implements Runnable {
    final ImageLoadHandler handler;
    final EmojiFaceViewHolder holder;

    ClearLoadingRunnable(ImageLoadHandler handler, EmojiFaceViewHolder holder) {
        this.handler = handler;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.item.loaded = false;
    }
}
