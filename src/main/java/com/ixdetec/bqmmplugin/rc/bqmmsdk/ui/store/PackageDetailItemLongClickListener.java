/*
 * A long press on a grid item shows that emoji's preview and starts the grid's check change at the
 * same position. Returning true consumes the event, so no ordinary item click follows.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.view.View;
import android.widget.AdapterView;

class PackageDetailItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final EmojiPackageDetail packageDetail;

    PackageDetailItemLongClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        packageDetail.showEmojiPreview(view, position);
        packageDetail.gridView.startCheckChange(position);
        return true;
    }
}
