/*
 * Caches the single image view of one KeyboardEmojiAdapter cell.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;

class KeyboardImageViewHolder {
    ImageView image;
}
