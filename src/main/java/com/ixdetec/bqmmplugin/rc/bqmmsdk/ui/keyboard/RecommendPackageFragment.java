/*
 * Fragment that shows recommended emoji packages the user has not installed, one per ViewPager
 * page with a row of point indicators. loadData either renders a list given through
 * setDownloadPackages or, with a network, requests the recommended category;
 * CategoryDetailCallback stores the result in allPackages and starts InstalledGuidLoader, whose
 * result returns through WeakFragmentHandler into refreshDownloadable, which drops installed
 * packages and renders the rest. While resumed, DownloadStateListener calls indexOfPackage and
 * updateItemProgress to redraw single buttons. The helper classes read and write the
 * package-private fields directly, so itemViews and downloadPackages must stay index-aligned.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.BaseFragment;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class RecommendPackageFragment extends BaseFragment {
    /**
     * Cached so createView returns the same view on later calls instead of inflating and rebinding
     * the pager again.
     */
    private View rootView;
    /**
     * Set from getActivity in createView; renderPackages casts it to Activity to check
     * isDestroyed.
     */
    Context context;
    /**
     * Compared with BQMMConstant.keyBoardParentViewpageIndex in renderPackages to decide whether
     * to restore a stored child page; stays 0 with the no-argument constructor.
     */
    private int pageIndex;
    /**
     * One view per rendered package, appended in render order.
     */
    List<View> itemViews = new ArrayList<View>();
    /**
     * Every package returned by the recommendation request, installed or not; written by
     * CategoryDetailCallback.
     */
    List<EmojiPackage> allPackages = new ArrayList<EmojiPackage>();
    /**
     * The uninstalled packages actually shown, rebuilt by refreshDownloadable or supplied through
     * setDownloadPackages.
     */
    List<EmojiPackage> downloadPackages = new ArrayList<EmojiPackage>();

    RadioButton[] radioButtons;
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    /**
     * May be null; every call site checks before notifying.
     */
    PackageListener listener;

    /**
     * Created with the fragment, so messages from InstalledGuidLoader and loadData reach it only
     * while it is still reachable.
     */
    Handler handler = new WeakFragmentHandler(this);
    private DownloadStateListener downloadListener = new DownloadStateListener(this);
    public RecommendPackageFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public RecommendPackageFragment(int pageIndex) {
        super();
        this.pageIndex = pageIndex;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // On a repeated call the cached view is returned and context is not reassigned.
        if (rootView != null)
            return rootView;
        context = getActivity();
        View view = ViewInflater.createRecommendFragmentView(context);
        // ViewInflater stores a map from view names to ids in the root view's tag; the lookups
        // below depend on those keys.
        Map<String, Integer> ids = (Map<String, Integer>) view.getTag();

        viewPager = (ViewPager) view.findViewById(ids
                .get("fragmentChildViewPager"));
        pointLayout = (LinearLayout) (view.findViewById(ids.get("fragmentRadioGroup")));
        rootView = view;
        return rootView;
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A non-empty list handed over through setDownloadPackages is rendered directly, with no
        // request and no installed check.
        if (downloadPackages.size() > 0) {
            renderPackages(downloadPackages);
        } else {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // Without a network, message 74504 is posted after 100 ms and WeakFragmentHandler
                // answers it by calling onPackageAllDownload.
                handler.sendEmptyMessageDelayed(74504, 100);
            } else {
                fetchCategories();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The observer is only registered between onResume and onPause, so no button is updated
        // while the fragment is paused.
        EmojiManager.getInstance().registerObserver(downloadListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EmojiManager.getInstance().unregisterObserver(downloadListener);
    }

    private void fetchCategories() {
        new CategoryRequest().fetchPreloads(new CategoryDetailCallback(this));
    }

    /**
     * Moves the database read off the calling thread; each call starts a new thread.
     */
    final void loadInstalledGuids() {
        new Thread(new InstalledGuidLoader(this)).start();
    }

    /**
     * Runs on the InstalledGuidLoader thread and returns the guids of all packages known to
     * EmojiDao, in its order.
     */
    final List<String> getInstalledGuids() {
        List<EmojiPackage> packages = EmojiDao.getInstance().getAllEmojiPackages();
        List<String> installedGuids = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            installedGuids.add(packages.get(i).getGuid());
        }
        return installedGuids;
    }

    /**
     * Does nothing when allPackages is empty. Otherwise it builds downloadPackages from the
     * packages whose guid is not in installedGuids, each set to "0" unless DownloadStatusReporter
     * reports it as "downloading", which makes it "2". Example: allPackages A, B, C with B
     * installed and C still downloading gives [A "0", C "2"].
     */
    void refreshDownloadable(List<String> installedGuids) {
        if (allPackages.size() > 0) {
            // A new list replaces the old one rather than clearing it, so a list passed in through
            // setDownloadPackages is not modified.
            downloadPackages = new ArrayList<EmojiPackage>();
            for (int i = 0; i < allPackages.size(); i++) {
                EmojiPackage emojiPackage = allPackages.get(i);
                if (!installedGuids.contains(emojiPackage.getGuid())) {
                    downloadPackages.add(emojiPackage);
                    downloadPackages.get(downloadPackages.size() - 1)
                            .setDownstate("0");// 0下载,1已下载,2下载中

                    String downloadState = DownloadStatusReporter.getInstance().getPackageDownstate(emojiPackage.getGuid());
                    if (downloadState != null
                            && downloadState.equals("downloading")) {
                        downloadPackages.get(downloadPackages.size() - 1)
                                .setDownstate("2");// 0下载,1已下载,2下载中
                    }
                }
            }

            // Rendering happens even for an empty list, before the listener is told.
            renderPackages(downloadPackages);
            // Every recommended package is installed; the reporter's all-downloaded flag is set to
            // true only inside the listener check, while false is recorded whenever packages
            // remain.
            if (downloadPackages.size() <= 0) {

                if (listener != null) {
                    listener.onPackageAllDownload();

                    DownloadStatusReporter.getInstance().setRecommendAllDown(true);
                }

            } else {
                DownloadStatusReporter.getInstance().setRecommendAllDown(false);
            }
        }
    }

    /**
     * Builds one item view and one point indicator per package, then installs a new adapter and
     * page listener. Packages in state "1" get no button styling here. If the activity is already
     * destroyed when an item is reached, the method returns before the adapter is set.
     */
    @SuppressLint("NewApi") private void renderPackages(List<EmojiPackage> recommendPackages) {
        int packageCount = recommendPackages.size();
        // Sized to packageCount; slots after an early return stay null.
        radioButtons = new RadioButton[packageCount];
        for (int i = 0; i < packageCount; i++) {
            View itemView = ViewInflater.createRecommendItemView(context);
            EmojiPackage emojipackage = recommendPackages.get(i);
            Map<String, Integer> ids = (Map<String, Integer>) itemView.getTag();
            ImageView imageView = (ImageView) itemView.findViewById(ids.get("recommendImageView"));
            TextView textviewName = (TextView) itemView.findViewById(ids.get("recommendTextViewName"));
            DownloadButton downloadbutton = (DownloadButton) itemView.findViewById(ids.get("recommendButtonDownLoad"));

            // Checked for each item before its image is loaded; isDestroyed exists only from API
            // 17, hence the version guard.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity)context).isDestroyed()) {
                return;
            }

            ImageLoaderHandler.load(imageView).error(StateDrawables.loadAssetDrawable("bqmm_failload.png", context)).load(emojipackage.getRecommend_pic());

            textviewName.setText(emojipackage.getName());

            if (emojipackage.getDownstate().equals("0")) {
                downloadbutton.setEnabled(true);
                downloadbutton.setState(DownloadButton.STATE_NORMAL);
                downloadbutton.resetProgress();
                downloadbutton.setCurrentText(ResourceKeys.DownloadStrings.downloadText);
                downloadbutton.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF36CAB6));
                downloadbutton.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                downloadbutton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0));
            } else if (emojipackage.getDownstate().equals("2")) {
                downloadbutton.setState(DownloadButton.STATE_DOWNLOADING);
                downloadbutton.setEnabled(false);
                // -1 means no progress is known, so only the downloading text is shown; otherwise
                // a fraction such as 0.42 is shown as 42.
                if (emojipackage.getDownloadpro() == -1.0f) {
                    downloadbutton.setCurrentText(ResourceKeys.DownloadStrings.downloadingText);
                } else {
                    downloadbutton.setState(DownloadButton.STATE_DOWNLOADING);
                    downloadbutton.showProgress(ResourceKeys.DownloadStrings.downloadingText, Math.round(emojipackage.getDownloadpro() * 100.0f));
                }
            }

            // Added in the same order as recommendPackages, so position i here is the index used
            // by the click listener and updateItemProgress.
            itemViews.add(itemView);

            downloadbutton.setOnClickListener(new RecommendDownloadClickListener(this, emojipackage, i));


            RadioButton tempRadioButton = new RadioButton(context);
            // The background indicator drawable is applied only when there is more than one page.
            if (packageCount > 1){
                tempRadioButton.setBackgroundDrawable(StateDrawables.createPointIndicator());
            }
            tempRadioButton.setButtonDrawable(StateDrawables.createPointIndicator());
            RadioGroup.LayoutParams pointParams = new RadioGroup.LayoutParams(
                    BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
            pointParams.leftMargin = 10;
            pointLayout.addView(tempRadioButton, pointParams);
            // The first point starts checked to match page 0.
            if (i == 0) {
                tempRadioButton.setChecked(true);
            }
            radioButtons[i] = tempRadioButton;
        }

        RecommendPageAdapter mPageAdapter = new RecommendPageAdapter(this, itemViews);
        viewPager.setAdapter(mPageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        // Only the page named by keyBoardParentViewpageIndex restores keyBoardChildViewpageIndex,
        // clamped to the last page; with 3 packages a stored index of 5 becomes 2.
        if (pageIndex == BQMMConstant.keyBoardParentViewpageIndex){
            viewPager.setCurrentItem(BQMMConstant.keyBoardChildViewpageIndex >= packageCount ? packageCount - 1 : BQMMConstant.keyBoardChildViewpageIndex);
        }

    }

    public void setListener(PackageListener lsn) {
        listener = lsn;
    }

    /**
     * Takes the caller's list as is; loadData renders it instead of fetching when it is non-empty.
     */
    public void setDownloadPackages(List<EmojiPackage> emojiPackages){
        downloadPackages = emojiPackages;
    }

    // 置焦到最后一个
    public void scrollToLast() {
        // Does nothing before createView has set the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(downloadPackages.size() - 1, false);
        }
    }

    // 置焦到第一个
    public void scrollToFirst() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Linear search by guid over downloadPackages; returns the first match or -1.
     */
    int indexOfPackage(String guid) {
        for (int i = 0; i < downloadPackages.size(); i++)
            if (downloadPackages.get(i).getGuid().equals(guid))
                return i;
        return -1;
    }

    /**
     * Redraws the button of itemViews at index for a task update. While isProcessing it shows the
     * rounded percentage, e.g. progress 0.375 shows 38; otherwise DONE styles it as downloaded and
     * disabled, FAIL restores the enabled download look, and other states change nothing. It
     * returns early when the page check fails or the item has no DownloadButton under the fixed
     * id.
     */
    final void updateItemProgress(int index, DownloadTask task, boolean isProcessing, float progress) {
        int downPageIndex = viewPager.getCurrentItem();
        // The window is the current page and its neighbours, e.g. current page 3 gives start 2 and
        // end 4, with end held at the current page once it reaches the pager's child count.
        int start = downPageIndex >= 1 ? downPageIndex - 1 : 0;
        int end = downPageIndex >= viewPager.getChildCount() ? downPageIndex : downPageIndex + 1;
        if (downPageIndex > end || downPageIndex < start) {
            return;
        }
        View itemView = itemViews.get(index);
        View view = itemView.findViewById(0x17000003);
        if (view == null
                || (view instanceof DownloadButton) == false) {
            return;
        }

        if (isProcessing){
            ((DownloadButton)view).setState(DownloadButton.STATE_DOWNLOADING);
            ((DownloadButton)view).showProgress(ResourceKeys.DownloadStrings.downloadingText, Math.round(100.0f * progress));
            ((DownloadButton)view).setBackgroundProgressColor(ResourceHelper
                    .getColor("bqmm_recommend_download_button_progress_color", 0x00000000));
            ((DownloadButton)view).setBackgroundSecondColor(ResourceHelper
                    .getColor("bqmm_recommend_download_button_progress_background_color", 0x00000000));
        }else{
            if (task.state.equals(DownloadState.DONE)) {
                ((DownloadButton)view).showProgress(ResourceKeys.DownloadStrings.finishedText, 0.0f);
                ((DownloadButton)view).setCurrentText(ResourceKeys.DownloadStrings.downloadedText);
                ((DownloadButton)view).setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
                ((DownloadButton)view).setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
                view.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", 0xFFFFFFFF));
                // Left disabled so a finished package cannot be downloaded again.
                view.setEnabled(false);
                ((DownloadButton)view).setState(DownloadButton.STATE_NORMAL);
            }else if (task.state.equals(DownloadState.FAIL)){
                ((DownloadButton)view).setState(DownloadButton.STATE_NORMAL);
                // Re-enabled so the user can retry the failed download.
                view.setEnabled(true);
                ((DownloadButton)view).setCurrentText(ResourceKeys.DownloadStrings.downloadText);
                ((DownloadButton)view).setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF36CAB6));
                ((DownloadButton)view).setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                view.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0));
            }

        }
    }
}
