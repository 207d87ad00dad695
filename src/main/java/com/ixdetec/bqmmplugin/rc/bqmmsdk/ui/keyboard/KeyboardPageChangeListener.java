package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.support.v4.view.ViewPager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

class KeyboardPageChangeListener implements ViewPager.OnPageChangeListener {

	final KeyboardTabStrip keyboard;

	/**
	 * Mirrors ViewPager events onto the tab strip, then forwards each one to the strip's own
	 * pageChangeListener if one is set.
	 */
	KeyboardPageChangeListener(KeyboardTabStrip keyboard) {
		this.keyboard = keyboard;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Stored on the strip so its drawing, triggered by invalidate below, can place the
		// indicator between tabs.
		keyboard.selectedPosition = position;
		keyboard.positionOffset = positionOffset;

		if (keyboard.tabsContainer.getChildAt(position) != null) {
			// Scrolls by the passed fraction of the current tab's width; for example, an offset of
			// 0.5 on a 120 px tab gives 60.
			keyboard.scrollToTab(position, (int)(positionOffset * keyboard.tabsContainer.getChildAt(position).getWidth()));
		}

		keyboard.invalidate();


		if (keyboard.pageChangeListener != null) {
			keyboard.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Once the pager settles, snap to the current tab with no offset.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			keyboard.scrollToTab(keyboard.viewPager.getCurrentItem(), 0);
		}
		if (keyboard.pageChangeListener != null) {
			keyboard.pageChangeListener.onPageScrollStateChanged(state);
		}
		// topPageListener is called here without a null check.
		if(state == ViewPager.SCROLL_STATE_DRAGGING){
			keyboard.topPageListener.onTopPageChanged(keyboard.selectedPosition, keyboard.tabCount);
		}
	}

	@Override
	public void onPageSelected(int position) {
		keyboard.updateTabSelection(position);
		if (keyboard.pageChangeListener != null) {
			keyboard.pageChangeListener.onPageSelected(position);
		}
		// Records the selected page in a static field shared beyond this listener.
		BQMMConstant.keyBoardParentViewpageIndex = position;
	}
}
