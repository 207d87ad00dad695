/*
 * Groups the views of one package row in PackageListController (row layout, button, title,
 * separator and image) with a reference back to that owner.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class EmojiPackageHolder {
    ImageView image;
    final PackageListController owner;
    RelativeLayout packageItem;
    Button packageItemButton;
    TextView packageItemTitle;
    TextView separator;

    EmojiPackageHolder(PackageListController owner) {
        this.owner = owner;
    }
}
