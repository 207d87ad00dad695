/*
 * Long-pressing a cell shows EmojiTab's enlarged preview for that page slice and tells the page's
 * CheckableGridView to begin check tracking at that position.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;

import java.util.List;

class EmojiItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final EmojiTab tab;
    final List emojis;
    final CheckableGridView gridView;

    EmojiItemLongClickListener(EmojiTab tab, List emojis, CheckableGridView gridView) {
        this.tab = tab;
        this.emojis = emojis;
        this.gridView = gridView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        tab.showLargePreview(view, position, emojis);
        gridView.startCheckChange(position);
        // Returning true consumes the long press, so Android does not also deliver an item click
        // that would send the emoji.
        return true;
    }
}
