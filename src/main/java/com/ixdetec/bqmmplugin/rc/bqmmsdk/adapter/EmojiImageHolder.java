/*
 * Caches the image view of one EmojiAdapter cell, stored in the view's tag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;

class EmojiImageHolder {
    ImageView image;

    EmojiImageHolder() {
    }
}
