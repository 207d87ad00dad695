/*
 * Builds the store's views in code. They are the store screen with its package list, the banner
 * above the list, the category headers and package rows, the empty/error layout and the settings
 * title bar. Each builder makes a fresh name map, registers views with named and sets the map as
 * the root's tag. The title bar builder is the exception: it hands titleBar a new map and keeps no
 * reference to it. State layouts start hidden, and list rows and the banner carry AbsListView
 * params so a list can host them.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageSetting;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.ErrorLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.FailedLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

import java.util.Map;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.MATCH;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.WRAP;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.dp;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.linear;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.named;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.weighted;

/**
 * Views of the store (package list, banner, list rows, title bar, empty/error layout), built in
 * code; each root's tag maps names to view ids.
 */
public final class ItemViewFactory {

    private ItemViewFactory() {
    }

    /**
     * The store: title bar (with add button), the package list, and the empty and load-failed
     * layouts.
     */
    public static View createStoreListView(EmojiPackageList activity) {
        // The list activity doubles as the Context.
        Context c = activity;
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(named(ViewParts.titleBar(c, map, false, true), "storeListViewTitleView", map));
        FrameLayout body = new FrameLayout(c);
        ExpandableListView list = named(new ExpandableListView(c), "storeListExpandableListView", map);
        // A null group indicator removes the default expand arrow from the category headers.
        list.setGroupIndicator(null);
        body.addView(list, new FrameLayout.LayoutParams(MATCH, MATCH));
        // The list, the empty layout and the failed layout share the frame, and later children
        // draw on top, so showing either hidden layout covers the list.
        ErrorLayout empty = named(new ErrorLayout(c), "storeListEmptyLayout", map);
        empty.setVisibility(View.GONE);
        body.addView(empty, new FrameLayout.LayoutParams(MATCH, MATCH));
        FailedLayout failed = named(new FailedLayout(c), "storeListFailedlLoadLayout", map);
        failed.setVisibility(View.GONE);
        body.addView(failed, new FrameLayout.LayoutParams(MATCH, MATCH));
        // Zero height with weight 1 makes the body take all the height below the title bar.
        root.addView(body, weighted(MATCH, 0, 1));
        root.setTag(map);
        return root;
    }

    /**
     * The banner above the package list: pager of pictures, its dots, caption, error picture.
     */
    public static View createBannerView(EmojiPackageList activity) {
        Context c = activity;
        Map<String, Integer> map = ViewParts.newMap();
        RelativeLayout root = new RelativeLayout(c);
        // The banner is 160 dp high and uses AbsListView params, so it is sized as a list child,
        // such as a header.
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(160)));
        ViewPager pager = named(new ViewPager(c), "bannerViewPager", map);
        root.addView(pager, new RelativeLayout.LayoutParams(MATCH, MATCH));
        // When shown, the error picture covers the whole pager.
        ImageView error = named(new ImageView(c), "bannerImageViewError", map);
        error.setBackgroundColor(0xFFEEEEEE);
        error.setVisibility(View.GONE);
        root.addView(error, new RelativeLayout.LayoutParams(MATCH, MATCH));
        LinearLayout bottom = ViewParts.horizontal(c);
        bottom.setPadding(dp(8), dp(4), dp(8), dp(4));
        // A translucent dark strip keeps the caption and dots readable over the pictures.
        bottom.setBackgroundColor(0x66000000);
        TextView caption = named(ViewParts.text(c, 13, 0xFFFFFFFF), "bannerTextViewText", map);
        // The caption takes the width left of the dots.
        bottom.addView(caption, weighted(0, WRAP, 1));
        LinearLayout dots = named(ViewParts.indicator(c), "bannerRadioGroupPoints", map);
        bottom.addView(dots, linear(WRAP, dp(12)));
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(MATCH, WRAP);
        // The strip is pinned to the banner's bottom edge, over the pager.
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottom, bottomParams);
        root.setTag(map);
        return root;
    }

    /**
     * A category header of the package list.
     */
    public static View createGroupItemView(Context c) {
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.horizontal(c);
        // Each header has a fixed height of 36 dp.
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(36)));
        root.setPadding(dp(12), 0, dp(12), 0);
        root.setBackgroundColor(ViewParts.BAR_COLOR);
        TextView title = named(ViewParts.text(c, 14, ViewParts.HINT_COLOR), "groupItmeTextViewTitle", map);
        root.addView(title, linear(MATCH, WRAP));
        root.setTag(map);
        return root;
    }

    /**
     * A package row: cover, new mark, title, introduction, time and download button.
     */
    public static View createChildItemView(Context c) {
        Map<String, Integer> map = ViewParts.newMap();
        // Unlike the other roots, the row root is itself named, so callers can look up the whole
        // row by name.
        RelativeLayout root = named(new RelativeLayout(c), "listItemRoot", map);
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(80)));
        root.setPadding(dp(12), dp(8), dp(12), dp(8));
        ImageView image = named(new ImageView(c), "listItemImageView", map);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dp(60), dp(60));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(image, imageParams);
        // With no rules, the 8 dp mark sits at the top left inside the 12 dp padding, over the
        // cover's corner.
        ImageView newMark = named(new ImageView(c), "listItemImageViewNewEmoji", map);
        newMark.setBackgroundColor(0xFFE84C3D);
        newMark.setVisibility(View.GONE);
        root.addView(newMark, new RelativeLayout.LayoutParams(dp(8), dp(8)));
        DownloadButton download = named(new DownloadButton(c), "listItemButtonDownload", map);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dp(72), dp(28));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(download, buttonParams);
        LinearLayout texts = ViewParts.vertical(c);
        TextView title = named(ViewParts.text(c, 15, ViewParts.TEXT_COLOR), "listItemTextViewTitle", map);
        texts.addView(title, linear(WRAP, WRAP));
        TextView intro = named(ViewParts.text(c, 12, ViewParts.HINT_COLOR), "listItemTextViewIntroduction", map);
        // One line keeps a long introduction from growing the fixed 80 dp row.
        intro.setSingleLine(true);
        texts.addView(intro, linear(WRAP, WRAP));
        TextView time = named(ViewParts.text(c, 11, ViewParts.HINT_COLOR), "listItemTextViewTime", map);
        texts.addView(time, linear(WRAP, WRAP));
        // 72 dp is the 60 dp cover plus a 12 dp gap, and 84 dp is the 72 dp button plus a 12 dp
        // gap, so the text sits between them.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(MATCH, WRAP);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.leftMargin = dp(72);
        textParams.rightMargin = dp(84);
        root.addView(texts, textParams);
        root.setTag(map);
        return root;
    }

    /**
     * The empty/error layout: picture, text and a progress bar.
     */
    public static View createErrorLayoutView(Context c) {
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        // Centers the picture, progress bar and text in both directions within whatever space the
        // layout gets.
        root.setGravity(Gravity.CENTER);
        ImageView image = named(new ImageView(c), "errorLayoutImageView", map);
        root.addView(image, linear(dp(64), dp(64)));
        ProgressBar progress = named(new ProgressBar(c), "errorLayoutProgress", map);
        // The progress bar starts hidden, while the picture shows by default.
        progress.setVisibility(View.GONE);
        root.addView(progress, linear(dp(32), dp(32)));
        TextView text = named(ViewParts.text(c, 14, ViewParts.HINT_COLOR), "errorLayoutTextView", map);
        text.setGravity(Gravity.CENTER);
        root.addView(text, linear(WRAP, WRAP));
        root.setTag(map);
        return root;
    }

    /**
     * The title bar of the package settings (back, title, sort).
     */
    public static View createTitleView(EmojiPackageSetting activity) {
        // The first flag is set, as on the sort screen. This method stores the new map in no tag.
        return ViewParts.titleBar(activity, ViewParts.newMap(), true, false);
    }
}
