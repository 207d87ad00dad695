/*
 * Builds the package sorting screen and its rows in code. The screen stacks a title bar, a tip and
 * a draggable list that takes the remaining height. Each row is a fixed-height column holding the
 * cover, the name and the drag handle above a divider. Both builders set their name map as the
 * root's tag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageSort;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.sortlist.SortableListView;

import java.util.Map;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.MATCH;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.WRAP;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.dp;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.linear;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.named;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.weighted;

/**
 * Views of the package sorting screen, built in code; each root's tag maps names to view ids.
 */
public final class SortItemViewFactory {

    private SortItemViewFactory() {
    }

    /**
     * The sorting screen: title bar, a tip and the draggable list.
     */
    public static View createSortView(EmojiPackageSort activity) {
        Context c = activity;
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        root.setBackgroundColor(0xFFFFFFFF);
        // The first flag is on, the same title bar setup as the settings screen's.
        root.addView(named(ViewParts.titleBar(c, map, true, false), "sortTitleView", map));
        TextView tip = named(ViewParts.text(c, 13, ViewParts.HINT_COLOR), "sortTextViewTip", map);
        tip.setPadding(dp(12), dp(8), dp(12), dp(8));
        root.addView(tip, linear(MATCH, WRAP));
        SortableListView list = named(new SortableListView(c), "sortDragSortListView", map);
        // Zero height with weight 1 lets the list fill whatever the title bar and tip leave.
        root.addView(list, weighted(MATCH, 0, 1));
        root.setTag(map);
        return root;
    }

    /**
     * A package row: cover, name, drag handle and a divider line.
     */
    public static View createSortItemView(Context c) {
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        // The row is 64 dp high, and the weighted content row takes all of it except the one-pixel
        // divider.
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(64)));
        LinearLayout row = ViewParts.horizontal(c);
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        ImageView image = named(new ImageView(c), "sortItemImageView", map);
        // The 44 dp cover plus 8 dp top and bottom padding needs 60 dp, which fits within the row.
        row.addView(image, linear(dp(44), dp(44)));
        TextView name = named(ViewParts.text(c, 15, ViewParts.TEXT_COLOR), "sortItemTextViewName", map);
        name.setPadding(dp(12), 0, 0, 0);
        // The name fills the width between the cover and the handle, and its 12 dp left padding
        // spaces it from the cover.
        row.addView(name, weighted(0, WRAP, 1));
        ImageView handle = named(new ImageView(c), "sortItemImagesort", map);
        row.addView(handle, linear(dp(24), dp(24)));
        root.addView(row, weighted(MATCH, 0, 1));
        // The divider is a plain TextView painted in the line color and registered by name like
        // the other parts.
        TextView line = named(new TextView(c), "sortItemSpliteline", map);
        line.setBackgroundColor(ViewParts.LINE_COLOR);
        // The height of 1 is passed as a raw value, not through dp, so the line is one pixel on
        // any screen.
        root.addView(line, linear(MATCH, 1));
        root.setTag(map);
        return root;
    }
}
