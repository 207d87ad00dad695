/*
 * A long press on any cell except the list's last asks EmojiPageFragment to show a preview and
 * starts check tracking on the grid from that position.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;

import java.util.List;

class SmallEmojiLongPressListener implements AdapterView.OnItemLongClickListener {

    final EmojiPageFragment host;

    final List emojis;

    final CheckableGridView gridView;

    SmallEmojiLongPressListener(EmojiPageFragment host, List emojis, CheckableGridView gridView) {
        this.host = host;
        this.emojis = emojis;
        this.gridView = gridView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != emojis.size() - 1) {
            host.showEmojiPreview(view, position,emojis);
            gridView.startCheckChange(position);
        }
        // Always true, so the long press is consumed even on the skipped last cell.
        return true;
    }
}
