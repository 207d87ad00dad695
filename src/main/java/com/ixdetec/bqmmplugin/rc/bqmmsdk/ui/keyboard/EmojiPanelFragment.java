/*
 * Shows one emoji package as swipeable grid pages with a dot indicator below them. loadData reads
 * the package from the arguments and starts EmojiLoadTask on a new thread. The task posts the
 * list, with delete keys already inserted, through handler, which calls buildPages on the UI side.
 * buildPages cuts the list into 21-cell CheckableGridView pages and keeps each page's sublist in
 * allEmojisInPage. Long presses open a preview popup above the pressed cell, and onPositionChanged
 * moves or hides that popup as the checked cell changes.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckChangeListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class EmojiPanelFragment extends BaseFragment implements CheckChangeListener {

	private ViewPager EmojijViewpage;
	private LinearLayout indicator;
	private Activity activity;
	/**
	 * Null until buildPages first runs; it doubles as the flag that the pages exist.
	 */
	private GridView[] pages;
	/**
	 * One indicator dot per page, at the same index as pages.
	 */
	RadioButton[] rdos;
	private PopupWindow popupWindow;
	private int pagecount;
	/**
	 * Sublist views of the list from the handler, one per page, indexed like pages.
	 */
	private List<List<Emoji>> allEmojisInPage = new ArrayList<List<Emoji>>();
	/**
	 * onPositionChanged reads this to pick the grid the checked cell belongs to; this class only
	 * sets it to 0.
	 */
	int currentPage = 0;
	EmojiPackage emojiPackage;
	/**
	 * Built during field initialisation; EmojiLoadTask reads it to post its result.
	 */
	Handler handler = new EmojiLoadHandler(this);

	/**
	 * Compared with BQMMConstant.keyBoardParentViewpageIndex in buildPages to decide whether to
	 * restore a child page.
	 */
	private int parentPageIndex;

	public void setParentPageIndex(int parentPageIndex) {
		this.parentPageIndex = parentPageIndex;
	}

	@Override
	protected View inflateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();

		View view = ViewInflater.createFragmentView(activity);
		// ViewInflater puts a map from view names to ids in the root view's tag; both lookups
		// below need those keys.
		@SuppressWarnings("unchecked")
		Map<String, Integer> viewmap = (Map<String, Integer>) view.getTag();

		EmojijViewpage = (ViewPager) view.findViewById(viewmap.get("fragmentChildViewPager"));
		indicator = (LinearLayout) view.findViewById(viewmap.get("fragmentRadioGroup"));
		return view;
	}


	@Override
	protected void loadData() {
		super.loadData();
		// The package may be missing; that is only logged, and EmojiLoadTask then posts nothing.
		emojiPackage =  (EmojiPackage) getArguments().getSerializable("face_folder_path");
		if(emojiPackage == null){
			KJLoger.debug(getClass().getSimpleName() + " line 69, emojipackage is null");
		}
		// Loading runs off the UI thread; the result comes back through handler to buildPages.
		new Thread(new EmojiLoadTask(this)).start();
	}

	protected void buildPages(List<Emoji> emojis) {
		// Pages are built only once; later calls skip to the page restore below.
		if (pages == null) {
			// A page holds 21 cells, which is 20 emojis plus the delete key from EmojiLoadTask,
			// laid out as 7 columns by 3 rows. For example, 45 emojis plus 3 delete keys make 48
			// items, giving pages of 21, 21 and 6.
			final int maxPageItems = 21;
			int items = emojis.size();
			pagecount = (items / maxPageItems) + (items % maxPageItems == 0 ? 0 : 1);
			pages = new GridView[pagecount];
			rdos = new RadioButton[pagecount];
			for (int i = 0; i < pagecount; i++) {

				int start = i * maxPageItems;
				// The last page is clamped to the list end, so with 48 items its end is 48, not
				// 63.
				int end = start + maxPageItems > items ? items : start
						+ maxPageItems;
				// subList shares storage with emojis, so the listeners and allEmojisInPage see the
				// same items.
				List<Emoji> pageItems = emojis.subList(start, end);
				CheckableGridView checkableGridView = new CheckableGridView(activity);
				EmojiAdapter adapter = new EmojiAdapter(activity, pageItems);
				// Seven columns; showEmojiPopup's position % 7 checks depend on this.
				checkableGridView.setNumColumns(7);
				checkableGridView.setHorizontalSpacing(1);
				checkableGridView.setVerticalSpacing(1);
				checkableGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				checkableGridView.setCacheColorHint(0);
				checkableGridView.setPadding(2, 0, 2, 0);
				checkableGridView.setBackgroundResource(android.R.color.transparent);
				checkableGridView.setSelector(android.R.color.transparent);
				checkableGridView.setVerticalScrollBarEnabled(false);
				// Check changes from the grid come back to onPositionChanged.
				checkableGridView.setOnCheckChangeListener(this);

				checkableGridView.setGravity(Gravity.CENTER);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				checkableGridView.setLayoutParams(params);
				checkableGridView.setAdapter(adapter);
				checkableGridView.setOnItemClickListener(new PageEmojiClickListener(this,pageItems));
				checkableGridView.setOnItemLongClickListener(new PageEmojiLongPressListener(this,pageItems,checkableGridView));
				allEmojisInPage.add(pageItems);

				pages[i] = checkableGridView;


				RadioButton button = new RadioButton(activity);
				// The background dot is set only when there is more than one page; the button
				// drawable is always set.
				if(pagecount > 1)
					button.setBackgroundDrawable(StateDrawables.createPointIndicator());
				button.setButtonDrawable(StateDrawables.createPointIndicator());
				RadioGroup.LayoutParams margin = new RadioGroup.LayoutParams(
						BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
				margin.leftMargin = 10;
				indicator.addView(button, margin);
				rdos[i] = button;
			}
			EmojiPagerAdapter facePagerAdapter = new EmojiPagerAdapter(pages);
			EmojijViewpage.setAdapter(facePagerAdapter);
			EmojijViewpage.setOnPageChangeListener(new EmojiPageChangeListener(this));

			// Checks the dot for whichever page the pager shows once the adapter is set.
			rdos[EmojijViewpage.getCurrentItem()].setChecked(true);
		}

		if (parentPageIndex == BQMMConstant.keyBoardParentViewpageIndex) {
			// The stored child index is clamped to the last page, e.g. index 5 with 3 pages
			// selects page 2.
			int index = BQMMConstant.keyBoardChildViewpageIndex >= pagecount ? pagecount - 1 : BQMMConstant.keyBoardChildViewpageIndex;
			EmojijViewpage.setCurrentItem(index);
		}
	}

	/**
	 * Builds a 120 dp popup above the pressed cell, showing an image when the main image ends in
	 * .png and BQMMMessageText otherwise, then records a long-press event with the emoji's package
	 * and id.
	 */
	@SuppressLint("NewApi")
	void showEmojiPopup(View view, int position,List<Emoji> emojis) {

		LinearLayout layout = new LinearLayout(activity);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundDrawable(StateDrawables.loadAssetDrawable("bqmm_pop_1.9.png", activity));
		layout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5),
				DensityUtils.dip2px(5), DensityUtils.dip2px(15));
		if (emojis.get(position).getMainImage().endsWith(".png")) {
			ImageView imageView = createImageView(emojis.get(position));
			layout.addView(imageView);
		}  else {
			BQMMMessageText textview = createEmojiText(emojis.get(position));
			layout.addView(textview);
		}

		popupWindow = new PopupWindow(layout, DensityUtils.dip2px(120),
				DensityUtils.dip2px(120));

		// Not focusable, so the window underneath keeps focus while the popup is shown.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		int[] locationbuff = new int[2];
		view.getLocationOnScreen(locationbuff);

		// Column 0 aligns the popup's left edge with the cell and column 6 aligns its right edge,
		// so neither runs off the grid. Other cells are centred: with a 120 px popup over a 40 px
		// cell, x is the cell's x minus 40.
		if (position % 7 == 0) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
					locationbuff[0],
					locationbuff[1] - popupWindow.getHeight());
		} else if (position % 7 == 6) {
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, locationbuff[0]
					- (popupWindow.getWidth() - view.getWidth()),
					locationbuff[1] - popupWindow.getHeight());
		} else {
			popupWindow.showAtLocation(
					view,
					Gravity.NO_GRAVITY,
					locationbuff[0]
							- (popupWindow.getWidth() - view.getWidth()) / 2,
					locationbuff[1] - popupWindow.getHeight());
		}

		BQMMEventParam param = new BQMMEventParam();
		param.setPackageId(emojis.get(position).getPackageId());
		param.setEmojiId(emojis.get(position).getGuid());
		EventTracker.trackEvent(
				EventType.longPressSmallEmojiOnKeyboard.toString(), param);
	}

	/**
	 * A position of -1 means no cell is checked; otherwise the previous popup is replaced by one
	 * for the new cell of the current page.
	 */
	@Override
	public void onPositionChanged(int position) {
		if (position == -1) {
			dismissPopup();
		} else {

			GridView gridView = pages[currentPage];
			View view = gridView.getChildAt(position);

			dismissPopup();
			// The last item of every page is the delete key, which gets no preview.
			if(position != allEmojisInPage.get(currentPage).size() - 1) {
				showEmojiPopup(view, position,allEmojisInPage.get(currentPage));
			}
		}

	}

	private ImageView createImageView(Emoji emoji) {
		ImageView img = new ImageView(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		img.setLayoutParams(layoutParams);
		ImageLoaderHandler.load(img).load(emoji.getMainImage());
		return img;
	}

	private BQMMMessageText createEmojiText(Emoji emoji) {
		BQMMMessageText textview = new BQMMMessageText(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		textview.setEmojiSize(DensityUtils.dip2px(40));
		textview.setLayoutParams(layoutParams);

		textview.showEmoji(emoji);
		return textview;
	}

	private void dismissPopup() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Jumps without animation; before the view exists nothing happens.
	 */
	public void scrollToLastPage() {
		if (EmojijViewpage != null) {
			EmojijViewpage.setCurrentItem(pagecount - 1, false);
		}
	}

	public void scrollToFirstPage() {
		if (EmojijViewpage != null) {
			EmojijViewpage.setCurrentItem(0, false);
		}
	}

	/**
	 * The class name plus the first emoji's package id; null until a page holding at least one
	 * item is built.
	 */
	@Override
	public String getCacheKey(){
		if (allEmojisInPage.size() > 0 && allEmojisInPage.get(0).size() > 0) {
			return EmojiPanelFragment.class.getName() + allEmojisInPage.get(0).get(0).getPackageId();
		}
		return null;
	}
}
