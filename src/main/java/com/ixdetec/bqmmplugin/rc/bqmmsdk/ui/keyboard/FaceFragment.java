/*
 * A fragment that shows one emoji package as swipeable pages of four-column, eight-cell grids,
 * with a dot indicator below. The view is inflated once and cached, so later inflaterView calls
 * return the same view and widgets. initData reads the package from the arguments; if setEmojis
 * gave no emojis, EmojiLoadTask loads them on a background thread, and initWidget builds the pages
 * once. When a grid reports a checked position, a large preview popup appears above that cell and
 * an event is logged. selectFirstPage and selectLastPage let the keyboard reset this fragment when
 * a nearby tab is swiped into.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiFaceAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckChangeListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressLint("ValidFragment") 
public class FaceFragment extends BaseFragment implements CheckChangeListener {

    private Activity activity;
    
    EmojiPackage emojiPackage;

    private List<Emoji> emojis;

    private ViewPager viewPager;

    RadioButton[] radioButtons;

    private GridView[] gridViews;
    /**
     * Sublist views of the emoji list, one per page in page order; onPositionChanged picks one by
     * currentPage.
     */
    private List<List<Emoji>> pageEmojis = new ArrayList<List<Emoji>>();
    private LinearLayout radioContainer;

    /**
     * 分页加载可以显示的页数
     */
    private int pageCount;
    private PopupWindow popupWindow;
	/**
	 * Index of the visible grid page; onPositionChanged uses it to choose both the grid and its
	 * emoji list.
	 */
	int currentPage = 0;
	/**
	 * This fragment's tab index in the keyboard; compared with keyBoardParentViewpageIndex to
	 * decide whether to restore the saved inner page.
	 */
	private int parentIndex;
	
	Handler handler = new FacePageHandler(this);
	private View cachedView;
	/**
	 * When true, initWidget builds nothing.
	 */
	private boolean reuseState;
	
	public void setParentIndex(int parentIndex) {
		this.parentIndex = parentIndex;
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("InflateParams") @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		KJLoger.debug("FaceFragment inflaterView -----ssss");
		View view;
		// Returns the cached view when there is one, so the pager, grids and dots outlive view
		// recreation; activity is captured only on the first inflation.
		if (cachedView != null) {
			view = cachedView;
		} else {
	        activity = getActivity();
	        view = ViewInflater.createFacePageView(activity);
	        Map<?, ?> map = (Map<?, ?>) view.getTag();

	        viewPager = (ViewPager) view.findViewById((Integer) map
	                .get("fragmentChildViewPager"));
	        radioContainer = (LinearLayout) view.findViewById((Integer) map.get("fragmentRadioGroup"));
	        cachedView = view;
		}
        
        return view;
    }

    @Override
    protected void initData() {
		KJLoger.debug("FaceFragment initData -----ssss");
        super.initData();

        // The package is read from the arguments under "face_folder_path"; without it nothing is
        // built.
        emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        if (emojiPackage == null) {
        	KJLoger.debug("emojiPackage is null in FacePageFragment");
        } else {
        	// Emojis given through setEmojis are used directly; otherwise EmojiLoadTask loads them
        	// on a new thread.
        	if(emojis != null && emojis.size() > 0){
        		initWidget(emojis);
        	}
        	else{
        		new Thread(new EmojiLoadTask(this)).start();
        	}
        }

    }

    protected void initWidget(List<Emoji> emojis) {
		if (reuseState) {
			KJLoger.debug("FaceFragment initWidget  mReuseState = true-----ssss");
		} else {
        	
        	if(emojis != null && emojis.size() > 0){
        		
        		// Pages are built only once; a later call skips straight to restoring the inner
        		// page.
        		if(gridViews == null){
        			
        			int emojiCount = emojis.size();
        			
	        		// Eight emojis per page, rounded up: 17 emojis give 2 + 1 = 3 pages, the last
	        		// holding one emoji.
	        		pageCount = emojiCount / 8;
	        		pageCount += (emojiCount % 8 == 0 ? 0 : 1);
	        		gridViews = new GridView[pageCount];
	        		radioButtons = new RadioButton[pageCount];
	        		
	        		for (int page = 0; page < pageCount; page++) {
	        			// The page's slice, cut off at the end of the list: page 2 of 17 emojis
	        			// covers [16, 17).
	        			final List<Emoji> pageEmoji = emojis.subList(
	        					page * 8,
	        					(page + 1) * 8 > emojiCount ? emojiCount
	        							: (page + 1) * 8);
	        			CheckableGridView gridView = new CheckableGridView(activity);
	        			EmojiFaceAdapter adapter = new EmojiFaceAdapter(activity, pageEmoji);
	        			gridView.setAdapter(adapter);
	        			gridView.setNumColumns(4);
	        			gridView.setBackgroundColor(0x00000000);
	        			gridView.setHorizontalSpacing(1);
	        			gridView.setVerticalSpacing(1);
	        			gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	        			gridView.setCacheColorHint(0);
	        			gridView.setVerticalScrollBarEnabled(false);
	        			gridView.setOnCheckChangeListener(this);
	        			gridView.setPadding(5, 0, 5, 0);
	        			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	        			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	        			params.gravity = Gravity.CENTER;
	        			gridView.setLayoutParams(params);
	        			gridView.setGravity(Gravity.CENTER);
	        			gridView.setOnItemClickListener(new FacePageItemClickListener(this, pageEmoji));
	        			gridView.setOnItemLongClickListener(new FacePageItemLongClickListener(this, pageEmoji, gridView));
	        			gridViews[page] = gridView;
	        			pageEmojis.add(pageEmoji);
	        			
	        			RadioButton radioButton = new RadioButton(activity);
	        			// With a single page the dot gets no background drawable.
	        			if(pageCount > 1){
	        				radioButton.setBackgroundDrawable(StateDrawables
	        						.createPointIndicator());
	        			}
	        			radioButton.setButtonDrawable(StateDrawables
	        					.createPointIndicator());
	        			RadioGroup.LayoutParams pointParams = new RadioGroup.LayoutParams(
	        					BQMMConstant.FacePagePointSize,BQMMConstant.FacePagePointSize);
	        			pointParams.leftMargin = 10;
	        			radioContainer.addView(radioButton, pointParams);
	        			radioButtons[page] = radioButton;
	        			
	        		}
	        		// Checks the dot for the pager's current item before the adapter is set, which
	        		// on a new pager is 0.
	        		radioButtons[viewPager.getCurrentItem()].setChecked(true);
	        		EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(gridViews);
	        		viewPager.setAdapter(pagerAdapter);
	        		viewPager.setOnPageChangeListener(new FacePageChangeListener(this));
        		
        		}
        		// If this fragment is the keyboard's selected tab, the saved inner page is
        		// restored, clamped to the last page: a saved 5 with 3 pages selects page 2.
        		if(parentIndex == BQMMConstant.keyBoardParentViewpageIndex){
					viewPager.setCurrentItem(
							BQMMConstant.keyBoardChildViewpageIndex >= pageCount?pageCount -1:BQMMConstant.keyBoardChildViewpageIndex);
				}
        	}
        }
    }

	/**
	 * Builds a 120dp square popup holding a 90dp sticker for the emoji at position, with the
	 * popup's bottom edge placed at the anchor's top.
	 */
	@SuppressLint("NewApi") private void showEmojiPopup(View anchor, int position, List<Emoji> pageEmojis) {
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundDrawable(
				com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables.loadAssetDrawable("bqmm_pop_1.9.png",
						activity));
		linearLayout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(15));
		BQMMMessageText bqmmMessageText = new BQMMMessageText(activity);
		bqmmMessageText.setStickerSize(DensityUtils.dip2px(90));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		bqmmMessageText.setLayoutParams(params);
		JSONArray infos = new JSONArray();
		// The sticker is described as a one-element JSON array holding [emoji code, "2"].
		JSONArray innerInfo = new JSONArray();
		innerInfo.put(pageEmojis.get(position).getEmoCode());
		innerInfo.put("2");
		infos.put(innerInfo);
		bqmmMessageText.showSticker(infos);
		bqmmMessageText.setDisableEmojiDetail(true);
		linearLayout.addView(bqmmMessageText);
		popupWindow = new PopupWindow(linearLayout, DensityUtils.dip2px(120), DensityUtils.dip2px(120));
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// Horizontal position follows the column in the four-wide grid: column 0 lines up left
		// edges, column 3 lines up right edges, and middle columns centre over the cell. Example:
		// a 120 px popup over an 80 px cell at x 200 in column 1 goes to x 200 - 20 = 180.
		if(position % 4 == 0) {
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight());
		}else if (position % 4 == 3) {
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - anchor.getWidth()), location[1] - popupWindow.getHeight());
		}else {
			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - anchor.getWidth())/2, location[1] - popupWindow.getHeight());
		}

		BQMMEventParam eventParams = new BQMMEventParam();
		eventParams.setPackageId(pageEmojis.get(position).getPackageId());
		eventParams.setEmojiId(pageEmojis.get(position).getGuid());
		EventTracker.logEventWithParam(EventType.longPressBigEmojiOnKeyboard.toString(),
				eventParams);
	}
    
	@Override
	public void onPositionChanged(int position) {
		// -1 only dismisses; any other position replaces the popup with one for that cell on the
		// current page, anchored at the grid child at that position.
		if(position == -1){
			dismissPopup();
		}
		else{

			View anchor = gridViews[currentPage].getChildAt(position);
			dismissPopup();
			showEmojiPopup(anchor, position, pageEmojis.get(currentPage));
		}
	}
	
	private void dismissPopup(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
    
    public void setEmojis(List<Emoji> emojis){
    	this.emojis = emojis;
    }
    
	public void selectLastPage() {
		if(viewPager != null){
			// Does nothing before the view exists; jumps without animation.
			viewPager.setCurrentItem(pageCount - 1, false);
		}
	}

    public void selectFirstPage() {
        if(viewPager != null){
            viewPager.setCurrentItem(0, false);
        }
    }
    
    @Override
    public String getCacheKey() {
    	// The key joins class name and package guid, so initData must have set emojiPackage first.
    	return FaceFragment.class.getName() + emojiPackage.getGuid();
    }
}
