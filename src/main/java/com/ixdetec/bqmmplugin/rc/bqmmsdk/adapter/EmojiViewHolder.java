/*
 * Caches the image and caption views of one CaptionedEmojiGridAdapter cell.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class EmojiViewHolder {
    ImageView image;
    TextView text;
}
