package com.ixdetec.bqmmplugin.rc.bqmmsdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared pieces of the plugin's views built in code: every view that callers look up gets a
 * generated id recorded under its name in a map, which is set as the root view's tag.
 */
final class ViewParts {

    /**
     * The colours below are ARGB and fully opaque.
     */
    static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    static final int TEXT_COLOR = 0xFF333333;
    static final int HINT_COLOR = 0xFF999999;
    static final int LINE_COLOR = 0xFFE5E5E5;
    static final int BAR_COLOR = 0xFFF8F8F8;

    private ViewParts() {
    }

    static Map<String, Integer> newMap() {
        return new HashMap<String, Integer>();
    }

    /**
     * Gives the view a new id and records it under name in each map.
     */
    @SafeVarargs
    static <T extends View> T named(T view, String name, Map<String, Integer>... maps) {
        // generateViewId gives ids that do not clash with build-time R.id values. It needs API 17
        // or later.
        int id = View.generateViewId();
        view.setId(id);
        // With no maps given, the view still gets an id but is recorded nowhere. Reusing a name in
        // one map replaces the earlier id.
        for (Map<String, Integer> map : maps) {
            map.put(name, id);
        }
        return view;
    }

    static int dp(float value) {
        return DensityUtils.dip2px(value);
    }

    static LinearLayout.LayoutParams linear(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    static LinearLayout.LayoutParams weighted(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    static LinearLayout vertical(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    static LinearLayout horizontal(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal rows centre their children vertically by default.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    static TextView text(Context context, float sizeSp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        text.setTextColor(color);
        return text;
    }

    static View line(Context context) {
        View line = new View(context);
        line.setBackgroundColor(LINE_COLOR);
        // The height 1 is one pixel, not dp.
        line.setLayoutParams(linear(MATCH, 1));
        return line;
    }

    /**
     * The title bar of the store screens: back button, title and, when asked for, a sort text and
     * an add image on the right. Its own tag holds its names; they also go into rootMap.
     */
    static LinearLayout titleBar(Context context, Map<String, Integer> rootMap, boolean withSort, boolean withAdd) {
        // The bar keeps its own map as its tag, and each name also goes into rootMap. This lets
        // the bar's views be found from the bar or from the screen root.
        Map<String, Integer> map = newMap();
        LinearLayout bar = horizontal(context);
        bar.setBackgroundColor(BAR_COLOR);
        bar.setLayoutParams(linear(MATCH, dp(48)));

        // The back button is a horizontal layout holding a "<" text, not an image.
        LinearLayout back = named(horizontal(context), "titleViewButtonBack", map, rootMap);
        back.setPadding(dp(12), 0, dp(12), 0);
        back.setGravity(Gravity.CENTER);
        TextView arrow = text(context, 18, TEXT_COLOR);
        arrow.setText("<");
        back.addView(arrow);
        bar.addView(back, linear(WRAP, MATCH));

        TextView title = named(text(context, 17, TEXT_COLOR), "titleViewTextViewText", map, rootMap);
        title.setGravity(Gravity.CENTER);
        // The title takes all width left by the back button and the optional right-hand views.
        bar.addView(title, weighted(0, MATCH, 1));

        if (withSort) {
            TextView sort = named(text(context, 15, TEXT_COLOR), "titleViewTextViewSort", map, rootMap);
            sort.setPadding(dp(12), 0, dp(12), 0);
            sort.setGravity(Gravity.CENTER);
            bar.addView(sort, linear(WRAP, MATCH));
        }
        if (withAdd) {
            ImageView add = named(new ImageView(context), "titleViewImageViewAdd", map, rootMap);
            add.setPadding(dp(12), dp(12), dp(12), dp(12));
            bar.addView(add, linear(dp(48), MATCH));
        }
        bar.setTag(map);
        return bar;
    }

    /**
     * A page indicator row (dots are added by the pages).
     */
    /** A row of page dots; a RadioGroup, as the banner casts it. */
    static LinearLayout indicator(Context context) {
        // RadioGroup defaults to vertical, so the orientation is set to horizontal for a row of
        // dots.
        android.widget.RadioGroup dots = new android.widget.RadioGroup(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        dots.setGravity(Gravity.CENTER);
        dots.setBackgroundColor(Color.TRANSPARENT);
        return dots;
    }
}
