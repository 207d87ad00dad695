/*
 * Relays ViewPager events to a KeyboardTabStrip and updates its fields directly so the strip can
 * scroll and redraw. Each event is then passed on to the strip's optional pageChangeListener.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

class KeyboardPageChangeListener implements ViewPager.OnPageChangeListener {

	final KeyboardTabStrip tabStrip;

	KeyboardPageChangeListener(KeyboardTabStrip tabStrip) {
		this.tabStrip = tabStrip;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabStrip.selectedPosition = position;
		tabStrip.positionOffset = positionOffset;

		if (tabStrip.tabsContainer.getChildAt(position) != null) {
			// The scroll offset is the tab's width times positionOffset: at position 2 with offset
			// 0.5 and a 120 px tab, the strip scrolls to tab 2 plus 60 px.
			tabStrip.scrollToTab(position, (int)(positionOffset * tabStrip.tabsContainer.getChildAt(position).getWidth()));
		}

		tabStrip.invalidate();


		if (tabStrip.pageChangeListener != null) {
			tabStrip.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// When the pager settles, the strip snaps to the current tab with no offset.
			tabStrip.scrollToTab(tabStrip.viewPager.getCurrentItem(), 0);
		}
		if (tabStrip.pageChangeListener != null) {
			tabStrip.pageChangeListener.onPageScrollStateChanged(state);
		}
		// topPageListener is called here without a null check.
		if(state == ViewPager.SCROLL_STATE_DRAGGING){
			tabStrip.topPageListener.onTopPageChanged(tabStrip.selectedPosition, tabStrip.tabCount);
		}
	}

	@Override
	public void onPageSelected(int position) {
		tabStrip.updateTabSelection(position);
		if (tabStrip.pageChangeListener != null) {
			tabStrip.pageChangeListener.onPageSelected(position);
		}
		// The selected index is also kept in a static field.
		BQMMConstant.keyBoardParentViewpageIndex = position;
	}
}
