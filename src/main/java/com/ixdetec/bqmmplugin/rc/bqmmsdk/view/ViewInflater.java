/*
 * Builds the emoji keyboard and its pages in code. createKeyboardView makes the outer keyboard: a
 * pager of packages over a bar with tabs and a store button. The page builders all go through
 * pagerWithIndicator, which adds a pager and an indicator row to a column and registers both in
 * the caller's map. simplePage tags that column directly. inflate first adds a preload bar at the
 * top, then wraps the column in a relative layout with a loading picture and a failed layout
 * before tagging. Recommended package cells are built separately.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.KeyboardTabStrip;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.FailedLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.GifMovieView;

import java.util.Map;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.MATCH;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.WRAP;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.dp;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.linear;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.named;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewParts.weighted;

/**
 * Views of the emoji keyboard and its pages, built in code; each root's tag maps the names the
 * callers look up to view ids.
 */
public final class ViewInflater {

    private ViewInflater() {
    }

    /**
     * The keyboard: package pages above, a bar below with the package tabs and the store button
     * (with its new-emoji mark).
     */
    public static View createKeyboardView(Context context) {
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(context);
        // The keyboard root fills its parent in both directions.
        root.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH));

        ViewPager pager = named(new ViewPager(context), "keyboardParentViewPager", map);
        // The package pager takes all the height above the divider and the 40 dp bar.
        root.addView(pager, weighted(MATCH, 0, 1));
        root.addView(ViewParts.line(context));

        LinearLayout bar = ViewParts.horizontal(context);
        bar.setBackgroundColor(ViewParts.BAR_COLOR);
        // The tabs take the bar width left after the 48 dp store button.
        KeyboardTabStrip tabs = named(new KeyboardTabStrip(context), "pagerSlidingTabStrip", map);
        bar.addView(tabs, weighted(0, dp(40), 1));

        RelativeLayout store = named(new RelativeLayout(context), "keyboardButtonStore", map);
        // The "+" label is not registered in the map, so callers reach the store button through
        // its layout.
        TextView plus = ViewParts.text(context, 20, ViewParts.TEXT_COLOR);
        plus.setText("+");
        plus.setGravity(Gravity.CENTER);
        store.addView(plus, new RelativeLayout.LayoutParams(MATCH, MATCH));
        // The new-emoji mark is 8 dp, hidden at first, and pinned 6 dp in from the store button's
        // top right corner.
        ImageView mark = named(new ImageView(context), "keyboardImageViewEmojiNew", map);
        mark.setBackgroundColor(0xFFE84C3D);
        mark.setVisibility(View.GONE);
        RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(dp(8), dp(8));
        markParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        markParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        markParams.setMargins(0, dp(6), dp(6), 0);
        store.addView(mark, markParams);
        bar.addView(store, linear(dp(48), dp(40)));
        // The bar is fixed at 40 dp, the same height as the tabs and the store button.
        root.addView(bar, linear(MATCH, dp(40)));

        root.setTag(map);
        return root;
    }

    /**
     * A page of emojis: the pager of grids and its indicator row.
     */
    private static LinearLayout pagerWithIndicator(Context context, Map<String, Integer> map) {
        // This method only builds and registers views; the caller tags the root, so inflate can
        // add more named views to the same map first.
        LinearLayout root = ViewParts.vertical(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(MATCH, MATCH));
        ViewPager pager = named(new ViewPager(context), "fragmentChildViewPager", map);
        root.addView(pager, weighted(MATCH, 0, 1));
        LinearLayout dots = named(ViewParts.indicator(context), "fragmentRadioGroup", map);
        // A 16 dp indicator row sits under the pager, which takes the rest of the height.
        root.addView(dots, linear(MATCH, dp(16)));
        return root;
    }

    /**
     * A page with only the pager and dots; each of the five public builders below returns a new
     * one on every call.
     */
    private static View simplePage(Context context) {
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = pagerWithIndicator(context, map);
        root.setTag(map);
        return root;
    }

    public static View createFacePagerView(Context context) {
        return simplePage(context);
    }

    public static View inflateTabLayout(Context context) {
        return simplePage(context);
    }

    /**
     * The Activity is used only as a Context.
     */
    public static View createFacePageView(Activity activity) {
        return simplePage(activity);
    }

    public static View createFragmentView(Activity activity) {
        return simplePage(activity);
    }

    public static View createRecommendFragmentView(Context context) {
        return simplePage(context);
    }

    /**
     * A page with its pager and indicator, plus what the preload and default pages show: the
     * preload bar (package name and download button, hidden until a page shows it), the loading
     * picture and the load-failed layout (both hidden).
     */
    public static View inflate(Activity activity) {
        // One map holds the pager, the dots and every view added below, so a single tag covers the
        // whole page.
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout page = pagerWithIndicator(activity, map);

        LinearLayout preload = named(ViewParts.horizontal(activity), "fragmentPreloadLinearLayout", map);
        preload.setPadding(dp(12), dp(4), dp(12), dp(4));
        preload.setVisibility(View.GONE);
        TextView name = named(ViewParts.text(activity, 14, ViewParts.TEXT_COLOR), "fragmentTextViewPreloadName", map);
        preload.addView(name, weighted(0, WRAP, 1));
        DownloadButton download = named(new DownloadButton(activity), "fragmentButtonPreloadDownLoad", map);
        preload.addView(download, linear(dp(72), dp(28)));
        // Index 0 puts the preload bar above the pager, at the top of the column.
        page.addView(preload, 0, linear(MATCH, WRAP));

        // A relative layout lets the loading picture and the failed layout lie over the page
        // column.
        RelativeLayout root = new RelativeLayout(activity);
        root.addView(page, new RelativeLayout.LayoutParams(MATCH, MATCH));
        GifMovieView loading = named(new GifMovieView(activity), "defaultEmojiGifMovieView", map);
        loading.setVisibility(View.GONE);
        // The 48 dp loading picture is centered over the page.
        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(dp(48), dp(48));
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(loading, center);
        FailedLayout failed = named(new FailedLayout(activity), "defaultFragmentErrorLayout", map);
        failed.setVisibility(View.GONE);
        // The failed layout is added last, so when visible it covers both the page and the loading
        // picture.
        root.addView(failed, new RelativeLayout.LayoutParams(MATCH, MATCH));

        // The tag goes on the outer relative layout, not on the column that pagerWithIndicator
        // built.
        root.setTag(map);
        return root;
    }

    /**
     * A recommended package: its picture, name and download button.
     */
    public static View createRecommendItemView(Context context) {
        Map<String, Integer> map = ViewParts.newMap();
        LinearLayout root = ViewParts.vertical(context);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(8), dp(8), dp(8), dp(8));
        // FIT_CENTER keeps the whole picture inside the 64 dp square.
        ImageView image = named(new ImageView(context), "recommendImageView", map);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, linear(dp(64), dp(64)));
        TextView name = named(ViewParts.text(context, 13, ViewParts.TEXT_COLOR), "recommendTextViewName", map);
        name.setGravity(Gravity.CENTER);
        // One line keeps long names from changing the item's height.
        name.setSingleLine(true);
        root.addView(name, linear(MATCH, WRAP));
        DownloadButton download = named(new DownloadButton(context), "recommendButtonDownLoad", map);
        // The download button is 72 by 28 dp, the same size as on the other screens.
        root.addView(download, linear(dp(72), dp(28)));
        root.setTag(map);
        return root;
    }

    /**
     * Same view as createRecommendItemView, a new item on each call.
     */
    public static View inflatePackageItem(Context context) {
        return createRecommendItemView(context);
    }
}
