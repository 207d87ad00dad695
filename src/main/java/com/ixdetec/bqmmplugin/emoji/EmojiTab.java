/*
 * Supplies one emoticon tab for an emoji package. obtainTabDrawable returns the tab icon, and
 * obtainTabPager builds the pager view once and then fills it with emojis, either directly or
 * through a background EmojiLoadRunnable whose result comes back through EmojiTabHandler to
 * loadEmojis. loadEmojis splits the list into pages of eight, each a four-column CheckableGridView
 * with its own click and long-click listeners, plus one radio indicator per page. Long presses and
 * the grid's check changes drive showLargePreview and dismissPreview, which share the single
 * popupWindow field.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiFaceAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckChangeListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import io.rong.imkit.emoticon.IEmoticonTab;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EmojiTab implements CheckChangeListener, IEmoticonTab {
    private List<Emoji> emojis;
    /**
     * Package-visible so EmojiLoadRunnable and EmojiTabHandler can read the package and its guid.
     */
    EmojiPackage emojiPackage;
    /**
     * A Handler made with the no-argument constructor is bound to the Looper of the thread that
     * constructs the tab, so loadEmojis runs on that thread.
     */
    Handler handler = new EmojiTabHandler(this);
    /**
     * Page index that picks both the grid and the page slice which onPositionChanged reads.
     */
    int currentPage = 0;
    private int pageCount;
    private Context context;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private PopupWindow popupWindow;
    /**
     * Parallel to gridViews: index i of both lists describes the same page.
     */
    private List<List<Emoji>> emojiPages = new ArrayList<List<Emoji>>();
    /**
     * Stays null until the first loadEmojis call and serves as the guard that keeps the pages from
     * being built twice.
     */
    private GridView gridViews[];
    RadioButton indicators[];
    /**
     * Static, so the default icon is decoded once and shared by every tab instance.
     */
    private static Drawable cachedTabIcon = null;
    /**
     * Cached root view; it lets obtainTabPager return the same pager on every call.
     */
    private View tabView;

    @Override
    public Drawable obtainTabDrawable(Context context) {
        // If opening or decoding the asset throws IOException, cachedTabIcon stays null and the
        // next call tries again.
        if (cachedTabIcon == null) {
            // 加载缺省tab icon
            AssetManager assetManager = (context.getResources()).getAssets();
            InputStream is = null;
            try {
                is = assetManager.open("bqmm_default_not_download_chaticon.png");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                cachedTabIcon = new BitmapDrawable(context.getResources(), bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A cached package chat icon wins. Otherwise the icon is fetched asynchronously and the
        // default is returned for now, and TabIconCallback swaps in the fetched icon later.
        if (!TextUtils.isEmpty(emojiPackage.getChatIcon())) {
            Drawable drawable = ImageLoaderHandler.getCachedDrawable(emojiPackage.getChatIcon());
            if (drawable != null)
                return drawable;
            else {
                ImageLoaderHandler.fetchImage(emojiPackage.getChatIcon(), "STORAGE", 10,
                        new TabIconCallback(this));
            }
        }
        return cachedTabIcon;
    }

    @Override
    public View obtainTabPager(Context context) {
        // Stored on every call because loadEmojis and showLargePreview create their views with it.
        this.context = context;
        View v;
        if (tabView != null) {
            v = tabView;
        } else {
            v = ViewInflater.createFacePagerView(context);
            // The inflated view's tag carries a map from view names to ids, used to find the pager
            // and the indicator row.
            @SuppressWarnings("unchecked") Map<String, Integer> IDs = (Map<String, Integer>) v.getTag();
            viewPager = (ViewPager) v.findViewById(IDs.get("fragmentChildViewPager"));
            indicatorLayout = (LinearLayout) v.findViewById(IDs.get("fragmentRadioGroup"));
            tabView = v;
            // Must run after viewPager and indicatorLayout are assigned, since loadEmojis adds to
            // and configures both.
            initEmojis();
        }
        return v;
    }

    public EmojiTab(EmojiPackage emojiPackage) {
        super();
        this.emojiPackage = emojiPackage;
    }

    @Override
    public void onPositionChanged(int position) {
        // A position of -1 means no cell is checked, so the preview is only hidden.
        if (position == -1) {
            dismissPreview();
        } else {
            // The position is relative to the current page's grid, and getChildAt takes an index
            // among that grid's child views.
            GridView gv = gridViews[currentPage];
            View v = gv.getChildAt(position);
            // The old popup is dismissed first because only the newest one is kept in popupWindow.
            dismissPreview();
            showLargePreview(v, position, emojiPages.get(currentPage));
        }
    }


    /**
     * Eight emojis per page, rounded up: 19 emojis give 19/8 = 2 with remainder 3, so offset is 1
     * and pageCount is 3, with slices [0,8), [8,16) and [16,19).
     */
    protected void loadEmojis(List<Emoji> emojis) {
        if (emojis != null && emojis.size() > 0) {
            // Once gridViews exists, later calls do nothing, even when given a different list.
            if (gridViews == null) {
                int totalCount = emojis.size();
                int offset = totalCount % 8 == 0 ? 0 : 1;
                pageCount = totalCount / 8 + offset;
                gridViews = new GridView[pageCount];
                indicators = new RadioButton[pageCount];
                for (int i = 0; i < pageCount; i++) {
                    int end = (i + 1) * 8;
                    if (end > totalCount) {
                        end = totalCount;
                    }
                    // subList returns a view backed by the passed list, not a copy, so each page
                    // shares storage with that list.
                    List<Emoji> faceList = emojis.subList(i * 8, end);
                    CheckableGridView gv = new CheckableGridView(context);
                    EmojiFaceAdapter pageAdapter = new EmojiFaceAdapter(context, faceList);
                    gv.setAdapter(pageAdapter);
                    gv.setNumColumns(4);
                    gv.setBackgroundColor(Color.TRANSPARENT);
                    gv.setHorizontalSpacing(1);
                    gv.setVerticalSpacing(1);
                    gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    gv.setCacheColorHint(Color.TRANSPARENT);
                    gv.setVerticalScrollBarEnabled(false);
                    gv.setOnCheckChangeListener(this);
                    gv.setPadding(5, 0, 5, 0);
                    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    gv.setLayoutParams(layoutParams);
                    gv.setGravity(Gravity.CENTER);
                    // Both listeners get the page slice, so the positions they receive index
                    // within that page.
                    gv.setOnItemClickListener(new EmojiItemClickListener(this, faceList));
                    gv.setOnItemLongClickListener(new EmojiItemLongClickListener(this, faceList, gv));
                    gridViews[i] = gv;
                    emojiPages.add(faceList);

                    RadioButton indicator = new RadioButton(context);
                    // Only with more than one page do indicators get the point background and
                    // become non-clickable.
                    if (pageCount > 1) {
                        indicator.setBackgroundDrawable(StateDrawables.createPointIndicator());
                        indicator.setClickable(false);
                    }
                    indicator.setButtonDrawable(StateDrawables.createPointIndicator());
                    RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
                    params.leftMargin = 10;
                    indicatorLayout.addView(indicator, params);
                    indicators[i] = indicator;
                }
                // Checks the indicator that matches the pager's current item before the adapter is
                // attached.
                indicators[viewPager.getCurrentItem()].setChecked(true);
                EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(gridViews);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setOnPageChangeListener(new EmojiPageChangeListener(this));
            }
        }
    }

    /**
     * Emojis already held in memory build the pages at once; otherwise loading moves to a new
     * thread and its result returns through the handler.
     */
    protected void initEmojis() {
        if (emojiPackage != null) {
            if (emojis != null && emojis.size() > 0) {// already loaded
                loadEmojis(emojis);
            } else {
                new Thread(new EmojiLoadRunnable(this)).start();
            }
        }
    }

    @SuppressLint("NewApi")
    final void showLargePreview(View parent, int initPos, List<Emoji> faceList) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        Drawable bgdrawable = StateDrawables
                .loadAssetDrawable("bqmm_pop_1.9.png", context);
        layout.setBackgroundDrawable(bgdrawable);
        BQMMMessageText faceText = new BQMMMessageText(context);
        faceText.setStickerSize(DensityUtils.dip2px(90));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        faceText.setLayoutParams(layoutParams);
        JSONArray jsonArray = new JSONArray();
        // The inner array: the emoji code followed by "2", wrapped in an outer array for
        // showSticker.
        JSONArray codeEntry = new JSONArray();
        codeEntry.put(faceList.get(initPos).getEmoCode());
        codeEntry.put("2");
        jsonArray.put(codeEntry);
        faceText.showSticker(jsonArray);
        // Emoji detail is turned off for the sticker inside the preview.
        faceText.setDisableEmojiDetail(true);
        layout.addView(faceText);
        layout.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(15));
        popupWindow = new PopupWindow(layout,
                DensityUtils.dip2px(120), DensityUtils.dip2px(120));
        // Not focusable, and outside touches are allowed, so the popup does not take input focus
        // from the window beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        // With four columns, initPos % 4 is the column. Column 0 left-aligns the popup with the
        // cell, column 3 right-aligns it, and the others centre it. For a 120-pixel popup over an
        // 80-pixel cell, column 3 shifts x left by 40 and a middle column by 20, and y is always
        // the cell top minus the popup height.
        if (initPos % 4 == 0) {
            popupWindow
                    .showAtLocation(parent, Gravity.NO_GRAVITY, parentLocation[0],
                            parentLocation[1] - popupWindow.getHeight());
        } else if (initPos % 4 == 3) {
            popupWindow
                    .showAtLocation(parent, Gravity.NO_GRAVITY, parentLocation[0]
                                    - (popupWindow.getWidth() - parent.getWidth()),
                            parentLocation[1] - popupWindow.getHeight());
        } else {
            popupWindow
                    .showAtLocation(parent, Gravity.NO_GRAVITY, parentLocation[0]
                                    - (popupWindow.getWidth() - parent.getWidth()) / 2,
                            parentLocation[1] - popupWindow.getHeight());
        }


        // Recorded on every display, including each one that onPositionChanged triggers as the
        // check position moves.
        BQMMEventParam mEventParam = new BQMMEventParam();
        mEventParam.setPackageId(faceList.get(initPos).getPackageId());
        mEventParam.setEmojiId(faceList.get(initPos).getGuid());
        EventTracker.track(EventType.longPressBigEmojiOnKeyboard.toString(), mEventParam);
    }

    private void dismissPreview() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onTableSelected(int tabIndex) {

    }
}
