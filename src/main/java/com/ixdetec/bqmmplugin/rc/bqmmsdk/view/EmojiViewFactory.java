/*
 * Builds the emoji detail screen, the package detail screen and the emoji and face grid cells in
 * code, without layout resources. Each builder creates one name map, passes it to named for each
 * view that gets a name, and sets the map as the root's tag, so callers find a view by reading the
 * tag and looking up its name. Views that only some states show start hidden: the new mark, the
 * error layout, the progress bar and the failed layout. The screen code decides when to reveal
 * them.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageDetail;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.FailedLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

import java.util.Map;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.MATCH;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.WRAP;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.dp;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.linear;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.named;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.weighted;

/**
 * Views of the emoji and package detail screens and their grid cells, built in code; each root's
 * tag maps names to view ids.
 */
public final class EmojiViewFactory {

    /**
     * Private, so the class only holds static builders.
     */
    private EmojiViewFactory() {
    }

    /**
     * One emoji: the sticker large, its name, and below the package it belongs to (picture, name,
     * info, new mark, download button), a progress bar and an error layout.
     */
    public static View createEmojiDetailView(EmojiDetail activity) {
        // The detail activity is used directly as the Context for every view built here.
        Context c = activity;
        // One map per screen collects the name-to-id entries of each named view below, and it
        // becomes the root's tag at the end.
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        root.setBackgroundColor(0xFFFFFFFF);
        // The title bar gets the shared map too, so any names it registers land in the same tag as
        // the screen's own views. Both flags are false here, unlike on the sort and store screens.
        root.addView(named(ViewParts.titleBar(c, map, false, false), "singleEmojiDetailRootTitleView", map));

        BQMMMessageText sticker = named(new BQMMMessageText(c), "singleEmojiDetailGifMovieView", map);
        sticker.setGravity(Gravity.CENTER);
        // The weighted params (zero height, weight 1) let the sticker take all the height left
        // after the title bar, the name, the divider and the 80 dp bottom bar.
        root.addView(sticker, weighted(MATCH, 0, 1));
        TextView name = named(ViewParts.text(c, 15, ViewParts.TEXT_COLOR), "singleEmojiDetailTextViewName", map);
        name.setGravity(Gravity.CENTER);
        root.addView(name, linear(MATCH, WRAP));

        // One RelativeLayout stacks the package info, the hidden error layout and the hidden,
        // centered progress bar in the same 80 dp area.
        RelativeLayout bottom = named(new RelativeLayout(c), "singleEmojiDetailButtomLayout", map);
        bottom.setPadding(dp(12), dp(12), dp(12), dp(12));
        RelativeLayout info = named(new RelativeLayout(c), "singleEmojiDetailButtomPackageInfo", map);
        ImageView pkgImage = named(new ImageView(c), "singleEmojiDetailPackageImageView", map);
        // A 48 dp package picture sits at the left, vertically centered.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(dp(48), dp(48));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        info.addView(pkgImage, imageParams);
        ImageView newMark = named(new ImageView(c), "singleEmojiDetailNewEmojiPrompt", map);
        newMark.setBackgroundColor(0xFFE84C3D);
        newMark.setVisibility(View.GONE);
        // The 8 dp mark has no rules, so it sits at the info layout's top left, over the corner of
        // the package picture.
        info.addView(newMark, new RelativeLayout.LayoutParams(dp(8), dp(8)));
        DownloadButton download = named(new DownloadButton(c), "singleEmojiDetailButtonDownload", map);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(dp(72), dp(28));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        info.addView(download, buttonParams);
        LinearLayout texts = ViewParts.vertical(c);
        TextView infoText = named(ViewParts.text(c, 13, ViewParts.HINT_COLOR), "singleEmojiDetailTextViewInfo", map);
        texts.addView(infoText, linear(WRAP, WRAP));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(WRAP, WRAP);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 60 dp is the 48 dp picture plus a 12 dp gap, so the text starts just right of the
        // picture.
        textParams.leftMargin = dp(60);
        info.addView(texts, textParams);
        // The info layout is added before the error layout and progress bar, so those draw on top
        // of it when shown.
        bottom.addView(info, new RelativeLayout.LayoutParams(MATCH, WRAP));

        RelativeLayout error = named(new RelativeLayout(c), "singleEmojiDetailButtomErrorLayout", map);
        error.setVisibility(View.GONE);
        bottom.addView(error, new RelativeLayout.LayoutParams(MATCH, WRAP));
        ProgressBar progress = named(new ProgressBar(c), "singleEmojiDetailProgressView", map);
        progress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(dp(32), dp(32));
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottom.addView(progress, progressParams);
        // A divider line goes between the sticker area and the bottom bar, whose height is fixed
        // at 80 dp.
        root.addView(ViewParts.line(c));
        root.addView(bottom, linear(MATCH, dp(80)));

        // Callers read this map from the root's tag to find the named views.
        root.setTag(map);
        return root;
    }

    /**
     * A package: banner picture, name, introduction, download button, the grid of its emojis,
     * copyright and service statement, and a load-failed layout.
     */
    public static View createEmojiPackageDetailView(EmojiPackageDetail activity) {
        Context c = activity;
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(c);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(named(ViewParts.titleBar(c, map, false, false), "emojiDetailTitleView", map));

        // The body frame stacks the scrolling content and the hidden failed layout in the same
        // space, so showing the failed layout covers the content.
        FrameLayout body = new FrameLayout(c);
        ScrollView scroll = new ScrollView(c);
        LinearLayout content = ViewParts.vertical(c);
        ImageView banner = named(new ImageView(c), "emojiDetailImageViewTitle", map);
        // CENTER_CROP fills the 160 dp banner band and crops pictures whose shape differs.
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(banner, linear(MATCH, dp(160)));

        LinearLayout head = ViewParts.horizontal(c);
        head.setPadding(dp(12), dp(8), dp(12), dp(8));
        TextView name = named(ViewParts.text(c, 16, ViewParts.TEXT_COLOR), "emojiDetailPackageTitle", map);
        // Zero width with weight 1 gives the name all the row width that the 72 dp button does not
        // take.
        head.addView(name, weighted(0, WRAP, 1));
        DownloadButton download = named(new DownloadButton(c), "emojiDetailButtonDownload", map);
        head.addView(download, linear(dp(72), dp(28)));
        content.addView(head, linear(MATCH, WRAP));

        TextView intro = named(ViewParts.text(c, 13, ViewParts.HINT_COLOR), "emojiDetailTextViewIntroduction", map);
        intro.setPadding(dp(12), 0, dp(12), dp(8));
        content.addView(intro, linear(MATCH, WRAP));
        content.addView(ViewParts.line(c));

        // The grid has four columns, and its height is fixed at 320 dp instead of wrapping its
        // rows.
        CheckableGridView grid = named(new CheckableGridView(c), "emojiDetailGridview", map);
        grid.setNumColumns(4);
        content.addView(grid, linear(MATCH, dp(320)));

        TextView copyright = named(ViewParts.text(c, 12, ViewParts.HINT_COLOR), "emojiDetailTextViewCopyright", map);
        copyright.setGravity(Gravity.CENTER);
        content.addView(copyright, linear(MATCH, WRAP));
        TextView declaration = named(ViewParts.text(c, 12, 0xFF36CAB6), "emojiDetailTextViewDeclaration", map);
        declaration.setGravity(Gravity.CENTER);
        declaration.setPadding(0, dp(4), 0, dp(12));
        content.addView(declaration, linear(MATCH, WRAP));
        // A ScrollView holds one direct child, so all sections go into the content column first.
        scroll.addView(content);
        body.addView(scroll, new FrameLayout.LayoutParams(MATCH, MATCH));

        FailedLayout failed = named(new FailedLayout(c), "emojiDetailFailedlLoadLayout", map);
        failed.setVisibility(View.GONE);
        body.addView(failed, new FrameLayout.LayoutParams(MATCH, MATCH));
        // The body fills all the height below the title bar.
        root.addView(body, weighted(MATCH, 0, 1));

        root.setTag(map);
        return root;
    }

    /**
     * Shared builder of a single-image grid cell: a frame of sizeDp height whose image is
     * registered under name. AbsListView params are the kind a GridView expects of its children.
     */
    private static View gridCell(Context c, String name, int sizeDp) {
        Map<String, Integer> map = ViewParts.newMap();
        FrameLayout root = new FrameLayout(c);
        // Width fills the grid column, and height is sizeDp in pixels; both public cells pass 72.
        root.setLayoutParams(new AbsListView.LayoutParams(MATCH, dp(sizeDp)));
        ImageView image = named(new ImageView(c), name, map);
        // FIT_CENTER keeps the whole picture visible, and the 6 dp padding on each side leaves 60
        // dp of image height in a 72 dp cell.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setPadding(dp(6), dp(6), dp(6), dp(6));
        root.addView(image, new FrameLayout.LayoutParams(MATCH, MATCH));
        root.setTag(map);
        return root;
    }

    /**
     * Emoji cell of the package detail grid, 72 dp high.
     */
    public static View createEmojiGridItemView(Context c) {
        return gridCell(c, "emojiGridViewImageView", 72);
    }

    /**
     * Same layout as the emoji cell, but the image is registered under its own name.
     */
    public static View createFaceGridItemView(Context c) {
        return gridCell(c, "faceGridViewImageView", 72);
    }
}
