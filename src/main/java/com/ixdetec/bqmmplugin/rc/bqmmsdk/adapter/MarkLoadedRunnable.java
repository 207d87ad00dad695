/*
 * Runs when a thumbnail load succeeds and sets the holder's item to loaded, after which
 * EmojiFaceAdapter.getItemId returns the cell's position instead of -1.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

class MarkLoadedRunnable implements Runnable {
    final ImageLoadHandler handler;
    final EmojiFaceViewHolder holder;

    MarkLoadedRunnable(ImageLoadHandler handler, EmojiFaceViewHolder holder) {
        this.handler = handler;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.item.loaded = true;
    }
}
