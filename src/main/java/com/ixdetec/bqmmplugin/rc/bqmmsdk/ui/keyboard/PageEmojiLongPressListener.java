/*
 * A long press on any cell except the page's last one, which holds the delete key, shows the
 * preview popup and starts check tracking on the grid from that cell.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;

import java.util.List;

class PageEmojiLongPressListener implements AdapterView.OnItemLongClickListener {

    final EmojiPanelFragment host;

    final List emojis;

    final CheckableGridView gridView;

    PageEmojiLongPressListener(EmojiPanelFragment host, List emojis, CheckableGridView gridView) {
        this.host = host;
        this.emojis = emojis;
        this.gridView = gridView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != emojis.size() - 1) {
            host.showEmojiPopup(view, position,emojis);
            gridView.startCheckChange(position);
        }
        // Returning true consumes the event, so no item click follows the long press.
        return true;
    }
}
