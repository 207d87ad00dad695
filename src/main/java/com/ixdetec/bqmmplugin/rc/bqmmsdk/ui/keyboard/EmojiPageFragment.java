/*
 * Shows one emoji package of the keyboard as swipeable pages of grids, with one indicator dot per
 * page and a floating preview on long press. loadData reads the package from the arguments and, by
 * load state, shows a loading animation, an error layout whose retry button asks the keyboard to
 * reload, or the built-in unicode emojis; showEmojis, reached through EmojiHandler, lays out a
 * package's own emojis as a 7-by-3 image grid or a 4-by-2 text grid. Each builder creates the
 * grids once, cuts the list into per-page sublists kept in pageEmojiLists, and wires click and
 * long-click listeners that call back into the preview methods. The grids report pressed positions
 * to onPositionChanged, which uses currentPage and pageEmojiLists to choose and place the preview.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.TypedValue;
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
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiFaceAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.UnicodeEmojiAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.FailedLayout;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckChangeListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * If Android recreates the fragment it uses the no-argument constructor, so parentPageIndex and
 * loadState fall back to 0 and inited; only the package stored in the arguments Bundle survives.
 */
@SuppressLint("ValidFragment")
public class EmojiPageFragment extends BaseFragment implements CheckChangeListener {
    /**
     * The one preview popup; each show method replaces this reference, and dismissPreview closes
     * whichever popup was made last.
     */
    private PopupWindow previewPopup;

    /**
     * Index of this fragment in the parent keyboard pager; when it equals
     * BQMMConstant.keyBoardParentViewpageIndex the builders jump to the remembered child page.
     */
    private int parentPageIndex = 0;
    /** 当前页索引 */
    int currentPage = 0;
    /** 当前页真实emoji列表 */
    private List<List<Emoji>> pageEmojiLists = new ArrayList<List<Emoji>>();

    private GifMovieView defaultEmojiGif;
    private FailedLayout errorLayout;
    private LinearLayout radioGroup;
    private ViewPager viewPager;
    /**
     * Null until a builder runs; every builder tests it, so pages are built only on the first call
     * and later calls only move the pager.
     */
    private GridView[] gridViews;
    /**
     * Page count, rounded up from item count divided by cells per page; goToLastPage and the page
     * clamp read it.
     */
    private int pageCount;
    private EmojiPackage emojiPackage;

    /**
     * One indicator dot per page, with the same index as gridViews.
     */
    RadioButton[]  radioButtons;
    private Activity activity;
    /**
     * Decides what loadData shows; both constructors overwrite this initial value.
     */
    private InitState loadState = InitState.error;

    /**
     * The implicit no-argument Handler constructor binds EmojiHandler to the looper of the thread
     * that builds this fragment, so showEmojis runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new EmojiHandler(EmojiPageFragment.this);

    /**
     * The inited state makes loadData build the unicode pages.
     */
    public EmojiPageFragment() {
        parentPageIndex = 0;
        loadState = InitState.inited;
    }

    /**
     * state picks, in loadData, between the loading animation, the error layout and the unicode
     * pages.
     */
    public EmojiPageFragment(int pageIndex, InitState state) {
        parentPageIndex = pageIndex;
        loadState = state;
    }

    /**
     * Read on every builder call, including later ones that skip building, so a new value takes
     * effect at the next page jump.
     */
    public void setParentPageIndex(int pageIndex) {
        parentPageIndex = pageIndex;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        this.activity = getActivity();
        // The inflated layout's tag is a Map from view names to generated ids; a missing key makes
        // the Integer unboxing below fail.
        View view = ViewInflater.inflate(activity);
        Map ids = (Map)view.getTag();
        viewPager = (ViewPager) view.findViewById((Integer) ids.get("fragmentChildViewPager"));
        radioGroup = (LinearLayout) view.findViewById((Integer) ids.get("fragmentRadioGroup"));
        defaultEmojiGif = (GifMovieView) view.findViewById((Integer) ids.get("defaultEmojiGifMovieView"));
        errorLayout = (FailedLayout) view.findViewById((Integer) ids.get("defaultFragmentErrorLayout"));
        return view;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The package comes from the argument key face_folder_path; when it is null the views are
        // left as inflated and nothing else happens.
        emojiPackage = (EmojiPackage) getArguments().getSerializable("face_folder_path");
        if (emojiPackage == null) {
            KJLoger.debug(this.getClass().getSimpleName() + " line 69, emojipackage is null");
        } else {
            // The error layout is styled and given its retry listener before the state decides
            // whether it is visible.
            bindErrorLayout();
            errorLayout.failedButton.setOnClickListener(new ReloadClickListener(EmojiPageFragment.this));
            // init: show the loading GIF from the assets and hide the error layout.
            if (loadState == InitState.init) {
                defaultEmojiGif.setVisibility(View.VISIBLE);
                defaultEmojiGif.setmovieResourceByAssertFile("bqmm_default_loading.gif");
                errorLayout.setVisibility(View.GONE);
            } else if (loadState == InitState.initFailed) {
                defaultEmojiGif.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            } else if (loadState != InitState.error) {
                defaultEmojiGif.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // The unicode list does not depend on emojiPackage; the package only has to be
                // non-null to get here.
                List<Emoji> allEmojis = UnicodeEmojiUtils.getEmojiList();
                final int emojiSize  = allEmojis.size();
                // Despite its name, pageSize holds the number of 20-emoji pages, rounded up: 45
                // emojis give 2 + 1 = 3.
                int pageSize = emojiSize / 20 + (emojiSize % 20 == 0 ? 0 : 1);
                // Puts a delete marker after every 20 emojis so each 21-cell page in
                // showUnicodeEmojiPages ends with it. With 45 emojis: i=0 inserts at 20, i=1 at 41
                // (40 emojis plus the one marker already added), and i=2 appends, giving 48
                // entries split 21, 21, 6, with each page ending in a marker. The + i offset
                // accounts for the markers inserted earlier in the loop.
                for (int i = 0; i < pageSize; i++) {
                    final Emoji emoji = new Emoji();
                    // delete_flag is the emoCode of the delete cell; the long-press preview code
                    // skips the last cell of each unicode page.
                    emoji.setEmoCode("delete_flag");
                    // The last page can hold fewer than 20 emojis, so its marker is appended
                    // rather than inserted at a fixed index.
                    if (i == pageSize - 1) {
                        allEmojis.add(emoji);
                    } else {
                        allEmojis.add((i + 1) * 20 + i, emoji);
                    }
                }

                showUnicodeEmojiPages(allEmojis);
            }
        }
    }

    /**
     * Styles the error text and the retry button from ResourceHelper values, each with a built-in
     * fallback, and sizes the error image to 80 by 60 dp. It only changes appearance; loadData
     * attaches the click listener.
     */
    private void bindErrorLayout() {
        errorLayout.failedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        errorLayout.failedText.setText(ResourceHelper.getString("bqmm_keyboard_network_error_text", ResourceKeys.DownloadStrings.networkErrorText));
        errorLayout.failedText.setTextColor(ResourceHelper.getColor("bqmm_keyboard_network_error_text_color", 0xffbcbcbc));
        errorLayout.failedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ResourceHelper.getDimension("bqmm_keyboard_network_error_text_size", 18)));

        errorLayout.failedButton.setText(ResourceHelper.getString("bqmm_refresh_button_text", ResourceKeys.DownloadStrings.refreshButtonText));
        errorLayout.failedButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (ResourceHelper.getDimension("bqmm_refresh_button_text_size", 14)));
        errorLayout.failedButton.setTextColor(ResourceHelper.getColor("bqmm_refresh_button_text_color", 0xff36cab6));
        errorLayout.failedButton.setBackgroundColor(ResourceHelper.getColor("bqmm_refresh_button_background_color", 0xffffffff));
        errorLayout.failedButton.setBackgroundDrawable(StateDrawables.createReloadButtonBackground(activity));
        errorLayout.failedText.setText(ResourceKeys.DownloadStrings.networkErrorText);

        errorLayout.failedImage.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(80), DensityUtils.dip2px(60)));
    }

    /**
     * Takes a package's own emoji list from EmojiHandler. Null or empty lists are ignored. Only
     * the first item's isEmoji() is checked, and it decides the layout for the whole list: image
     * emojis go to the 7-by-3 grid, all others to the 4-by-2 text grid.
     */
    protected void showEmojis(List<Emoji> emojiList) {
        if (emojiList == null || emojiList.size() == 0) {
            return;
        }

        if (emojiList.get(0).isEmoji()) {
            showEmojiPages(emojiList);
        } else {
            showTextEmojiPages(emojiList);
        }
    }

    /**
     * Lays out four emojis per row and two rows per page. Taps go to BigEmojiClickListener and
     * long presses to SmallEmojiLongClickListener. Example: 10 emojis give 10 / 8 + 1 = 2 pages,
     * holding items 0-7 and 8-9.
     */
    private void showTextEmojiPages(List<Emoji> emojiList) {
        if (gridViews == null) {  // 先判断一次，防止重复创建
            final int width = 4;
            final int height = 2;
            final int pageSize = width * height;
            final int emojiSize  = emojiList.size();
            pageCount = emojiSize / pageSize + (emojiSize % pageSize == 0 ? 0 : 1);
            gridViews = new GridView[pageCount];

            radioButtons = new RadioButton[pageCount];
            for (int k = 0; k < pageCount; k++) {
                final int startIndex = k * pageSize;
                int endIndex = startIndex + pageSize;
                // The end is clamped so the last page gets only the remaining items.
                endIndex = endIndex > emojiSize ? emojiSize : endIndex;
                // subList returns a view backed by emojiList, so emojiList must not change size
                // while the pages are in use; the same view goes to the adapter, both listeners
                // and pageEmojiLists.
                final List<Emoji> pageEmojis = emojiList.subList(startIndex, endIndex);

                CheckableGridView gridView = new CheckableGridView(activity);
                gridView.setAdapter(new EmojiFaceAdapter(activity, pageEmojis));
                gridView.setNumColumns(width);
                gridView.setBackgroundColor(Color.TRANSPARENT);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(1);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setVerticalScrollBarEnabled(false);
                // The fragment receives this grid's check changes through onPositionChanged.
                gridView.setOnCheckChangeListener(this);
                gridView.setPadding(5, 0, 5, 0);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                gridView.setLayoutParams(params);

                gridView.setGravity(Gravity.CENTER);

                gridView.setOnItemClickListener(new BigEmojiClickListener(EmojiPageFragment.this, pageEmojis));
                gridView.setOnItemLongClickListener(new SmallEmojiLongClickListener(EmojiPageFragment.this, pageEmojis, gridView));

                gridViews[k] = gridView;
                pageEmojiLists.add(pageEmojis);

                // point
                RadioButton radioButton = new RadioButton(activity);
                // With a single page the dot gets no background drawable; the button drawable is
                // always set.
                if (pageCount > 1) {
                    radioButton.setBackgroundDrawable(StateDrawables.createPointIndicator());
                }
                radioButton.setButtonDrawable(StateDrawables.createPointIndicator());
                RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize,
                        BQMMConstant.FacePagePointSize);
                rp.leftMargin = 10;
                radioGroup.addView(radioButton, rp);
                radioButtons[k] = radioButton;
            }
            // Checks the dot for the pager's current item, which must be below pageCount or the
            // array access throws.
            RadioButton rb = radioButtons[viewPager.getCurrentItem()];
            rb.setChecked(true);

            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(gridViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new TextPageChangeListener(EmojiPageFragment.this));
        }

        // 定位到指定 page
        if (parentPageIndex == BQMMConstant.keyBoardParentViewpageIndex) {
            // Clamps the remembered child page to the last page: with 3 pages and a stored index
            // of 5 the pager moves to page 2. This runs on every call, even when the grids already
            // exist.
            int pageIndex = (BQMMConstant.keyBoardChildViewpageIndex >= pageCount) ? (pageCount - 1) : BQMMConstant.keyBoardChildViewpageIndex;
            viewPager.setCurrentItem(pageIndex);
        }

    }

    /** 其它 package，非 sticker */
    private void showEmojiPages(List<Emoji> emojiList) {
        // Uses the same paging as the text layout but with 7 columns by 3 rows, 21 per page, and
        // EmojiAdapter cells; 45 emojis give 45 / 21 + 1 = 3 pages of 21, 21 and 3.
        if (gridViews == null) {  // 先判断一次，防止重复创建
            final int width = 7;
            final int height = 3;
            final int pageSize = width * height;
            final int emojiSize  = emojiList.size();
            pageCount = emojiSize / pageSize + (emojiSize % pageSize == 0 ? 0 : 1);
            gridViews = new GridView[pageCount];

            radioButtons = new RadioButton[pageCount];
            for (int k = 0; k < pageCount; k++) {
                final int startIndex = k * pageSize;
                int endIndex = startIndex + pageSize;
                endIndex = endIndex > emojiSize ? emojiSize : endIndex;
                final List<Emoji> pageEmojis = emojiList.subList(startIndex, endIndex);
                CheckableGridView gridView = new CheckableGridView(activity);
                final EmojiAdapter emojiAdapter = new EmojiAdapter(activity, pageEmojis);
                gridView.setNumColumns(width);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(1);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setPadding(2, 0, 2, 0);
                gridView.setBackgroundResource(android.R.color.transparent);
                gridView.setSelector(android.R.color.transparent);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setOnCheckChangeListener(this);
                gridView.setGravity(Gravity.CENTER);
                gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                gridView.setAdapter(emojiAdapter);
                gridView.setOnItemClickListener(new SmallEmojiClickListener(EmojiPageFragment.this, pageEmojis));
                // Long presses here use SmallEmojiLongPressListener, not the
                // SmallEmojiLongClickListener of the text pages.
                gridView.setOnItemLongClickListener(new SmallEmojiLongPressListener(EmojiPageFragment.this,pageEmojis, gridView));

                // Added in page order to match gridViews[k], which onPositionChanged relies on.
                pageEmojiLists.add(pageEmojis);
                gridViews[k] = gridView;

                // point
                RadioButton radioButton = new RadioButton(activity);
                if (pageCount > 1) {
                    radioButton.setBackgroundDrawable(StateDrawables.createPointIndicator());
                }
                radioButton.setButtonDrawable(StateDrawables.createPointIndicator());
                RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize,
                        BQMMConstant.FacePagePointSize);
                rp.leftMargin = 10;
                radioGroup.addView(radioButton, rp);
                radioButtons[k] = radioButton;
            }
            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(gridViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new EmojiPageChangeListener(EmojiPageFragment.this));
            RadioButton rb = radioButtons[viewPager.getCurrentItem()];
            rb.setChecked(true);
        }

        // 定位到指定 page
        if (parentPageIndex == BQMMConstant.keyBoardParentViewpageIndex) {
            // Same clamped jump to the remembered child page as in the text layout.
            int pageIndex = (BQMMConstant.keyBoardChildViewpageIndex >= pageCount) ? (pageCount - 1) : BQMMConstant.keyBoardChildViewpageIndex;
            viewPager.setCurrentItem(pageIndex);
        }
    }

    /** 内置 unicode emoji 分页 */
    private void showUnicodeEmojiPages(List<Emoji> emojiList) {
        // Builds the pages from the list loadData prepared. The 21 cells per page must line up
        // with the 20-emoji groups plus a delete marker that loadData builds; any other size would
        // put the markers in the middle of pages.
        if (gridViews == null) {  // 先判断一次，防止重复创建
            final int width = 7;
            final int height = 3;
            final int pageSize = width * height; //!!!!!第21 个元素保存删除按钮
            final int emojiSize  = emojiList.size();
            pageCount = emojiSize / pageSize + (emojiSize % pageSize == 0 ? 0 : 1);
            gridViews = new GridView[pageCount];

            radioButtons = new RadioButton[pageCount];
            for (int k = 0; k < pageCount; k++) {
                final int startIndex = k * pageSize;
                int endIndex = startIndex + pageSize;
                endIndex = endIndex > emojiSize ? emojiSize : endIndex;
                final List<Emoji> pageEmojis = emojiList.subList(startIndex, endIndex);

                CheckableGridView gridView = new CheckableGridView(activity);
                final UnicodeEmojiAdapter emojiAdapter = new UnicodeEmojiAdapter(activity, pageEmojis);
                gridView.setNumColumns(width);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(1);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setPadding(2, 0, 2, 0);
                gridView.setBackgroundResource(android.R.color.transparent);
                gridView.setSelector(android.R.color.transparent);
                gridView.setVerticalScrollBarEnabled(false);
                gridView.setOnCheckChangeListener(this);
                gridView.setGravity(Gravity.CENTER);

                gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                gridView.setAdapter(emojiAdapter);
                // Taps go to StickerClickListener and long presses to GridItemLongClickListener,
                // which skips the delete cell.
                gridView.setOnItemClickListener(new StickerClickListener(EmojiPageFragment.this, pageEmojis));
                gridView.setOnItemLongClickListener(new GridItemLongClickListener(EmojiPageFragment.this, pageEmojis, gridView));

                pageEmojiLists.add(pageEmojis);
                gridViews[k] = gridView;

                // point
                RadioButton radioButton = new RadioButton(activity);
                if (pageCount > 1) {
                    radioButton.setBackgroundDrawable(StateDrawables.createPointIndicator());
                }
                radioButton.setButtonDrawable(StateDrawables.createPointIndicator());
                RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize,
                        BQMMConstant.FacePagePointSize);
                rp.leftMargin = 10;
                radioGroup.addView(radioButton, rp);
                radioButtons[k] = radioButton;
            }
            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(gridViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new StickerPageChangeListener(EmojiPageFragment.this));
            RadioButton rb = radioButtons[viewPager.getCurrentItem()];
            rb.setChecked(true);
        }

        // 定位到指定 page
        if (parentPageIndex == BQMMConstant.keyBoardParentViewpageIndex) {
            // Same clamped jump to the remembered child page as the other builders.
            int pageIndex = (BQMMConstant.keyBoardChildViewpageIndex >= pageCount) ? (pageCount - 1) : BQMMConstant.keyBoardChildViewpageIndex;
            viewPager.setCurrentItem(pageIndex);
        }
    }

    /**
     * Shows a 120-by-120 dp popup above the pressed cell with a larger copy of the emoji, then
     * logs a long-press event with the emoji's package id and guid. A main image ending in .png is
     * loaded into an ImageView; any other emoji is drawn by BQMMMessageText.
     */
    @SuppressLint("NewApi")
    void showEmojiPreview(View emoticonView, int position, List<Emoji> emojiList) {
        LinearLayout ll = new LinearLayout(activity);
        ll.setGravity(Gravity.CENTER);
        ll.setBackgroundDrawable(StateDrawables.loadAssetDrawable("bqmm_pop_1.9.png",activity));
        ll.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(15));
        if(emojiList.get(position).getMainImage().endsWith(".png")){
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            ImageLoaderHandler.load(imageView).load(emojiList.get(position).getMainImage());
            ll.addView(imageView);
        }else{
            BQMMMessageText messageTextView = new BQMMMessageText(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            messageTextView.setLayoutParams(params);
            messageTextView.showEmoji(emojiList.get(position));
            ll.addView(messageTextView);
        }

        // The new popup replaces the reference, so callers must dismiss the old one first, as
        // onPositionChanged does.
        previewPopup = new PopupWindow(ll,DensityUtils.dip2px(120), DensityUtils.dip2px(120));

        // Not focusable, so the popup does not take focus from the window beneath it while it
        // shows.
        previewPopup.setFocusable(false);
        previewPopup.setOutsideTouchable(true);
        int[] viewLocation = new int[2];
        emoticonView.getLocationOnScreen(viewLocation);
        // position % 7 is taken as the column: column 0 aligns the popup's left edge with the
        // cell, column 6 aligns the right edges, and any other column centres it. Example: a 360
        // px popup over a 50 px cell at x=400 gives 400, 400-310=90 or 400-155=245. The y value is
        // the cell's top minus the popup height, which puts the popup above the cell.
        if (position%7==0) {
            previewPopup.showAtLocation(emoticonView, Gravity.NO_GRAVITY, viewLocation[0],
                    viewLocation[1] - previewPopup.getHeight());
        } else if (position%7==6) {
            previewPopup.showAtLocation(emoticonView, Gravity.NO_GRAVITY, viewLocation[0]-(previewPopup.getWidth()-emoticonView.getWidth()),
                    viewLocation[1] - previewPopup.getHeight());
        } else {
            previewPopup.showAtLocation(emoticonView, Gravity.NO_GRAVITY,
                    viewLocation[0] - (previewPopup.getWidth()-emoticonView.getWidth())/2, viewLocation[1] - previewPopup.getHeight());
        }
        BQMMEventParam params = new BQMMEventParam();
        params.setPackageId(emojiList.get(position).getPackageId());
        params.setEmojiId(emojiList.get(position).getGuid());
        EventTracker.track(EventType.longPressSmallEmojiOnKeyboard
                .toString(), params);
    }

    /** 显示表情预览view */
    @SuppressLint("NewApi")
    final void showTextPreview(View emoticonView, int position, List<Emoji> emojiList) {
        // Text counterpart of showEmojiPreview for unicode cells: it renders the cell's emoCode at
        // 36 sp in the same popup with the same placement, and logs the unicode string instead of
        // a package and id.
        LinearLayout ll = new LinearLayout(activity);
        ll.setGravity(Gravity.CENTER);
        ll.setBackgroundDrawable(StateDrawables.loadAssetDrawable("bqmm_pop_1.9.png",activity));
        ll.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(15));

        TextView previewTextView = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        previewTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        previewTextView.setLayoutParams(params);

        // The spans cover the whole emoCode, from 0 to its length, and are built with this
        // TextView's paint after its text size has been set.
        SpannableString spannableString = new SpannableString(emojiList.get(position).getEmoCode());
        UnicodeEmojiUtils.applyEmojiSpans(spannableString, 0, spannableString.length(), previewTextView.getPaint());
        previewTextView.setText(spannableString);

        ll.addView(previewTextView);
        previewPopup = new PopupWindow(ll,DensityUtils.dip2px(120), DensityUtils.dip2px(120));

        previewPopup.setFocusable(false);
        previewPopup.setOutsideTouchable(true);
        int[] viewLocation = new int[2];
        emoticonView.getLocationOnScreen(viewLocation);
        // Same column rule as showEmojiPreview: position % 7 picks a left-aligned, right-aligned
        // or centred popup.
        if (position%7==0) {
            previewPopup.showAtLocation(emoticonView, Gravity.NO_GRAVITY, viewLocation[0],
                    viewLocation[1] - previewPopup.getHeight());
        } else if (position%7==6) {
            previewPopup.showAtLocation(emoticonView, Gravity.NO_GRAVITY, viewLocation[0]-(previewPopup.getWidth()-emoticonView.getWidth()),
                    viewLocation[1] - previewPopup.getHeight());
        } else {
            previewPopup.showAtLocation(emoticonView, Gravity.NO_GRAVITY, viewLocation[0] - (previewPopup.getWidth()-emoticonView.getWidth())/2, viewLocation[1] - previewPopup.getHeight());
        }
        BQMMEventParam eventParams = new BQMMEventParam();
        eventParams.setUnicodeString(emojiList.get(position).getEmoCode());
        EventTracker.track(EventType.longPressUnicodeEmojionKeyboard
                .toString(), eventParams);
    }

    // GridView 回调接口方法

    /** 显示预览 view */
    @Override
    public void onPositionChanged(int position) {
        // A position of -1 closes the preview; any other value is a cell index in the grid of
        // currentPage.
        if (position == -1) {
            dismissPreview();
        } else {
            View view = gridViews[currentPage].getChildAt(position);
            // The old popup is closed before a new one is made, because previewPopup holds only
            // one reference.
            dismissPreview();
            // Image and text packages get the emoji preview. On unicode pages the last cell, the
            // delete marker, gets no preview.
            if (!(gridViews[currentPage].getAdapter() instanceof UnicodeEmojiAdapter)) {
                // Both previews read the same page sublist, so position indexes the emoji in the
                // pressed cell.
                showEmojiPreview(view, position, pageEmojiLists.get(currentPage));
            } else if (position != pageEmojiLists.get(currentPage).size() - 1) {
                showTextPreview(view, position, pageEmojiLists.get(currentPage));
            }
        }
    }

    /**
     * 销毁预览view
     */
    private void dismissPreview() {
        // Null until the first preview is shown; after that it keeps the last popup.
        if (previewPopup != null) {
            previewPopup.dismiss();
        }
    }

    /**
     * 定位到最后一页
     */
    public void goToLastPage() {
        // Jumps to the last page without animation; before createContentView the pager is null and
        // the call does nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(pageCount - 1, false);
        }
    }

    /**
     * 定位到第一页
     */
    public void goToFirstPage() {
        // Jumps to the first page without animation and, like goToLastPage, does nothing before
        // the pager exists.
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    public String getCacheKey() {
        // The key is the class name plus the package guid, so each package gets its own key; it
        // stays null until loadData has read a package.
        return emojiPackage != null ? EmojiPageFragment.class.getName() + emojiPackage.getGuid() : null;
    }

}
