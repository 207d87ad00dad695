/*
 * Holds the title view of a category header row, so that it is looked up only once per row.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.widget.TextView;

class GroupViewHolder {
    TextView titleView;
    final PackageExpandableAdapter adapter;

    GroupViewHolder(PackageExpandableAdapter adapter) {
        this.adapter = adapter;
    }
}
