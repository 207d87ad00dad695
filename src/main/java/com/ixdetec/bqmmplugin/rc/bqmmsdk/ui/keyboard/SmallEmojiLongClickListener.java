/*
 * Handles long presses on the 4-by-2 text pages. Every cell, the last one included, gets an image
 * preview through showEmojiPreview, and then the grid starts check tracking from that position.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.view.View;
import android.widget.AdapterView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;

import java.util.List;

class SmallEmojiLongClickListener implements AdapterView.OnItemLongClickListener {
    final EmojiPageFragment host;
    final List pageEmojis;
    final CheckableGridView gridView;

    SmallEmojiLongClickListener(EmojiPageFragment emojiPageFragment, List list, CheckableGridView checkableGridView) {
        this.host = emojiPageFragment;
        this.pageEmojis = list;
        this.gridView = checkableGridView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        this.host.showEmojiPreview(view, position, this.pageEmojis);
        gridView.startCheckChange(position);
        // Returning true consumes the long press so no item click follows it.
        return true;
    }
}
