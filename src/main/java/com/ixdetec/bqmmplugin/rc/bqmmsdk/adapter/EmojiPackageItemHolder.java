/*
 * Groups the image, name, sort image and separator views of one EmojiPackageAdapter row; the group
 * is stored in the row's tag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class EmojiPackageItemHolder {
    final EmojiPackageAdapter adapter;
    ImageView image;
    TextView name;
    ImageView sortImage;
    TextView splitLine;

    EmojiPackageItemHolder(EmojiPackageAdapter adapter) {
        this.adapter = adapter;
    }
}
