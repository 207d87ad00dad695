/*
 * Serves the tab's prebuilt page views to the ViewPager: a view is added to the container when its
 * page is instantiated and removed when destroyed. Each view serves as its own page key.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class RecommendPagerAdapter extends PagerAdapter {
    final RecommendEmoticonTab owner;
    /**
     * The tab's pageViews object itself, so clearing it in setPackages also empties this adapter;
     * destroyItem skips positions past the current size.
     */
    private List<View> views;

    public RecommendPagerAdapter(RecommendEmoticonTab owner, List views) {
        super();
        this.owner = owner;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page whenever a change is
        // signalled.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < views.size()) {
            container.removeView(views.get(position));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

}
