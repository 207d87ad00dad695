/*
 * Caches the image view of one EmojiGridAdapter cell; the holder is kept in the cell's tag for
 * reuse.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;

class EmojiGridItemHolder {
    final EmojiGridAdapter adapter;
    ImageView image;

    EmojiGridItemHolder(EmojiGridAdapter adapter) {
        this.adapter = adapter;
    }
}
