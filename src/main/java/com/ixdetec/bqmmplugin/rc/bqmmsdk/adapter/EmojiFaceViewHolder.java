/*
 * Holds the views of one emoji cell and the item bound to it. The copy constructor shares the same
 * views and item but starts with fresh true, which EmojiFaceAdapter uses when it rebinds a
 * recycled cell.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EmojiFaceViewHolder {
    public boolean fresh = true;
    public ImageView imageView;
    TextView textView;
    public ProgressBar progressBar;
    public EmojiItem item;

    public EmojiFaceViewHolder() {
    }

    public EmojiFaceViewHolder(EmojiFaceViewHolder holder) {
        this.imageView = holder.imageView;
        this.textView = holder.textView;
        this.progressBar = holder.progressBar;
        this.item = holder.item;
    }
}
