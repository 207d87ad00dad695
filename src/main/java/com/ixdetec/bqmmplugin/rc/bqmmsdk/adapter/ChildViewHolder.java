/*
 * Holds the views of one package row in the shop list, so that they are looked up once when the
 * row is built and then reused when the list recycles the row.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

class ChildViewHolder {
    ImageView iconView;
    ImageView newIconView;
    TextView titleView;
    TextView introView;
    TextView timeView;
    DownloadButton downloadButton;
    RelativeLayout rootView;

    final PackageExpandableAdapter adapter;

    ChildViewHolder(PackageExpandableAdapter adapter) {
        this.adapter = adapter;
    }
}
