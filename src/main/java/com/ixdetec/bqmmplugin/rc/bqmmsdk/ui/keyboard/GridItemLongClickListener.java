/*
 * Handles long presses on the unicode emoji pages. Every cell except the page's last one, which
 * holds the delete marker, gets a text preview and starts the grid's check tracking from the
 * pressed position.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;

import java.util.List;

class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final EmojiPageFragment host;
    final List pageEmojis;
    final CheckableGridView gridView;

    GridItemLongClickListener(EmojiPageFragment emojiPageFragment, List list, CheckableGridView checkableGridView) {
        this.host = emojiPageFragment;
        this.pageEmojis = list;
        this.gridView = checkableGridView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        if (position != this.pageEmojis.size() - 1) {
            this.host.showTextPreview(view, position, this.pageEmojis);
            gridView.startCheckChange(position);
        }
        // Returning true consumes the long press, on the delete cell as well, so no item click
        // follows it.
        return true;
    }
}
