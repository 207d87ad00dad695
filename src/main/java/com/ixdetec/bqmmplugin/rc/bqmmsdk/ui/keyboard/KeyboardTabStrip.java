/*
 * Shows one fixed-width tab per page of the keyboard's ViewPager inside a horizontal scroll view
 * and keeps tab and page in step. setViewPager installs a KeyboardPageChangeListener on the pager
 * and builds the tabs. notifyDataSetChanged rebuilds them from the adapter's count, lets an
 * adapter implementing KeyboardPageViewListener fill each tab, then highlights the pager's current
 * item. Tapping a tab moves the pager, and scrollToTab keeps a selected tab in view with one tab
 * of margin.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The row of package tabs under the keyboard: one tab per page of the keyboard's pager (its icon
 * filled in by the pager adapter), the selected one highlighted and scrolled into view.
 */
public class KeyboardTabStrip extends HorizontalScrollView {

    /**
     * Background of the selected tab; the other tabs get NORMAL_COLOR, which is fully transparent.
     */
    private static final int SELECTED_COLOR = 0xFFE0E0E0;
    private static final int NORMAL_COLOR = 0x00000000;

    final LinearLayout tabsContainer;
    ViewPager viewPager;
    ViewPager.OnPageChangeListener pageChangeListener;
    TopPageChangeListener topPageListener;
    int tabCount;
    int selectedPosition;
    float positionOffset;
    /**
     * 48 dp converted to pixels once per strip; it is both each tab's width and the scroll margin
     * in scrollToTab.
     */
    private final int tabWidth = DensityUtils.dip2px(48);

    public KeyboardTabStrip(Context context) {
        this(context, null);
    }

    public KeyboardTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the container to the strip's width when there are few tabs; the tabs keep
        // their fixed width and sit from the left.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setTopTopViewPageLinstener(TopPageChangeListener listener) {
        this.topPageListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // Replaces any page listener the pager had before.
        pager.setOnPageChangeListener(new KeyboardPageChangeListener(this));
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Rebuilds from scratch, so each tab view and click listener is new; a null adapter gives
        // no tabs.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab = createTab(i);
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            if (adapter instanceof KeyboardPageViewListener) {
                ((KeyboardPageViewListener) adapter).onPageViewAttached(i, tab);
            }
        }
        selectedPosition = viewPager.getCurrentItem();
        updateTabSelection(selectedPosition);
    }

    private View createTab(final int position) {
        Map<String, Object> holder = new HashMap<String, Object>();
        FrameLayout tab = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        // The generated id is stored in the tag map under "tabItemImageView", so code holding the
        // tab view can look the icon up by id.
        int id = View.generateViewId();
        icon.setId(id);
        holder.put("tabItemImageView", id);
        int pad = DensityUtils.dip2px(8);
        icon.setPadding(pad, pad, pad, pad);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tab.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        tab.setTag(holder);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per tab and matches the adapter's order as of the last
                // rebuild.
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    /**
     * Colours by child index; a position outside the range leaves every tab unhighlighted.
     */
    void updateTabSelection(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    /**
     * Scrolls so that the tab at position (moved by offset pixels) is in view.
     */
    void scrollToTab(int position, int offset) {
        // getChildAt gives null for an index out of range, so a stale position after a rebuild is
        // ignored.
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        int target = tabsContainer.getChildAt(position).getLeft() + offset;
        // Example with tabWidth 144 px: tab 3 at left 432 and offset 0 scrolls to 288, keeping the
        // tab before it visible; tab 0 with offset 0 scrolls to 0.
        if (position > 0 || offset > 0) {
            target -= tabWidth;
        }
        scrollTo(target, 0);
    }
}
