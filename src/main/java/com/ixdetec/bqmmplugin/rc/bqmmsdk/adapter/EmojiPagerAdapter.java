/*
 * Feeds a ViewPager from a fixed list of page views. Each page's key object is the view itself, so
 * instantiateItem only attaches the view and destroyItem only detaches it, without rebuilding
 * anything.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages of a pager that are ready-made views (one grid of emojis per page).
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private final List<? extends View> pages;

    public EmojiPagerAdapter(View[] pages) {
        // The array constructor copies the pages into a new list, while the list constructor keeps
        // the caller's list, so later changes to that list change the pages.
        this.pages = new ArrayList<View>(Arrays.asList(pages));
    }

    public EmojiPagerAdapter(List<? extends View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent. Detaching it from any earlier container first, for
        // example a pager rebuilt for the same tab, keeps addView from throwing for a view that
        // already has a parent.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
