package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;

import java.util.List;

/**
 * Long press on a big-sticker page starts the grid's check tracking, which shows the preview of
 * the pressed sticker (FaceFragment.onPositionChanged).
 */
class FacePageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FaceFragment fragment;
    final List<Emoji> pageEmojis;
    final CheckableGridView gridView;

    FacePageItemLongClickListener(FaceFragment fragment, List<Emoji> pageEmojis, CheckableGridView gridView) {
        this.fragment = fragment;
        this.pageEmojis = pageEmojis;
        this.gridView = gridView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside pageEmojis start no check tracking.
        if (position >= 0 && position < pageEmojis.size()) {
            gridView.startCheckChange(position);
        }
        // Returning true consumes the long press, even for an ignored position, so no item click
        // follows it.
        return true;
    }
}
