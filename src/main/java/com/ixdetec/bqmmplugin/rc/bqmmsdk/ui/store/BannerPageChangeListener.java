/*
 * Keeps the ad banner's caption, dot indicators and selectedPage in step with the ViewPager, and
 * pauses auto-advance while the user drags. Auto-advance schedules a RefreshTask on a
 * single-thread scheduler every 4 seconds. PackageListHandler's what 0 case moves the pager
 * forward by one page. The autoScroll flag records that a drag shut the scheduler down, so only
 * the idle state after a drag creates a new scheduler.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
    private ArrayList<ImageView> imageViews;
    final EmojiPackageList packageList;

    public BannerPageChangeListener(EmojiPackageList packageList, ArrayList imageViews) {
        this.packageList = packageList;
        this.imageViews = imageViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are reduced modulo the image count because the pager can report positions past
        // the list. With 3 images, position 7 maps to index 1 for the caption, the dot and
        // selectedPage.
        int index = position % imageViews.size();
        packageList.bannerText.setText(packageList.bannerIntros[index]);
        packageList.pointButtons[index].setChecked(true);
        packageList.selectedPage = index;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // After a drag, autoScroll is true and a new 4 second auto-advance is started.
            case ViewPager.SCROLL_STATE_IDLE:
                if (packageList.autoScroll) {
                    packageList.autoScroll = false;
                    packageList.scheduler = Executors.newSingleThreadScheduledExecutor();
                    packageList.scheduler.scheduleAtFixedRate(new RefreshTask(packageList), 4, 4,
                            TimeUnit.SECONDS);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // Auto-advance stops and any pending what 0 message is
                // dropped so the page does not jump mid-drag.
                packageList.autoScroll = true;
                if (packageList.scheduler != null) {
                    packageList.scheduler.shutdown();
                    packageList.handler.removeMessages(0);
                }
                break;
            default:
                break;
        }
    }
}
