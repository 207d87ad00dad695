/*
 * Caches the text and image views of one UnicodeEmojiAdapter cell in the cell's tag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class UnicodeItemHolder {
    ImageView image;
    TextView text;

    UnicodeItemHolder() {
    }
}
