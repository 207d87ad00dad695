/*
 * Supplies the recommended-packages tab of the emoticon keyboard: a ViewPager with one page for
 * each package not yet installed, plus a row of dot indicators. Loading runs from obtainTabPager
 * to refreshPackageViews, then the server request answered by CategoryCallback, then a worker
 * thread reading installed guids, and finally MainHandler calling onLocalGuidsLoaded, which
 * filters the packages and builds the pages. recommendPackages and pageViews stay index-aligned,
 * so one position picks the same entry in both. obtainTabPager must run first because it sets the
 * context every later step uses.
 */
package com.ixdetec.bqmmplugin.emoji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PackageListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ViewInflater;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryRequest;

import io.rong.imkit.emoticon.IEmoticonTab;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendEmoticonTab implements IEmoticonTab {
    /**
     * Set by the first obtainTabPager call and null until then, which setPackages checks.
     */
    Context context;

    private View tabPager;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private PagerAdapter pagerAdapter;
    /**
     * One dot per page in page order; rebuilt by buildPackageViews and dropped by setPackages.
     */
    RadioButton[] indicators;

    /**
     * Page views in the same order as recommendPackages; RecommendPagerAdapter uses this same list
     * object.
     */
    List<View> pageViews = new ArrayList<View>();
    /**
     * Every package returned by the recommend request, before installed ones are filtered out.
     */
    List<EmojiPackage> allPackages = new ArrayList<EmojiPackage>();
    /**
     * Packages still on offer, each with downstate "0" (not downloaded), "1" (done) or "2"
     * (downloading).
     */
    List<EmojiPackage> recommendPackages = new ArrayList<EmojiPackage>();
    /**
     * Created with the tab, so it runs on the looper of the constructing thread; worker results
     * reach the views through it.
     */
    Handler handler = new MainHandler(this);

    /**
     * May be null; every use is guarded.
     */
    PackageListener listener;

    private int pendingTabIndex;
    /**
     * One observer per tab, added to EmojiManager each time the tab is selected.
     */
    private DownloadStateListener downloadListener = new DownloadStateListener(this);

    public RecommendEmoticonTab() {
    }

    /**
     * Decodes the tab icon from the app's assets. Returns null if the asset cannot be opened; the
     * stream is closed on both paths.
     */
    @Override
    public Drawable obtainTabDrawable(Context context) {
        InputStream is = null;
        BitmapDrawable bmpDrawable = null;
        try {
            AssetManager am = context.getResources().getAssets();
            is = am.open("bqmm_recommand3x.png");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            bmpDrawable = new BitmapDrawable(context.getResources(), bmp);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bmpDrawable;
    }

    /**
     * Builds the tab view once and returns that same view on later calls, keeping the first
     * context. The inflated layout's tag maps view names to generated ids, which is how the pager
     * and indicator row are found.
     */
    @Override
    public View obtainTabPager(Context context) {
        if (tabPager != null) {
            return tabPager;
        }

        this.context = context;

        View view = ViewInflater.inflateTabLayout(this.context);
        Map<String, Integer> ids = (Map<String, Integer>) view.getTag();

        viewPager = (ViewPager) view.findViewById(ids.get("fragmentChildViewPager"));
        indicatorLayout = (LinearLayout) view.findViewById(ids.get("fragmentRadioGroup"));

        tabPager = view;

        // Loading starts here, so the pages fill in when data arrives.
        refreshPackageViews();

        return view;
    }

    @Override
    public void onTableSelected(int position) {
        EmojiManager.getInstance().addStateListener(downloadListener);
    }

    /**
     * With packages already known it builds pages at once. With none it fetches from the server
     * or, when offline, posts NETWORK_ERROR 100 ms later, so the listener hears
     * onPackageAllDownload through the handler rather than during this call.
     */
    protected void refreshPackageViews() {
        if (recommendPackages.size() > 0) {
            buildPackageViews(recommendPackages);
        } else {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                handler.sendEmptyMessageDelayed(MainHandler.MESSAGE_WHAT_NETWORK_ERROR, 100);
            } else {
                fetchRecommendCategories();
            }
        }
    }

    private void fetchRecommendCategories() {
        new CategoryRequest().fetchPreloads(new CategoryCallback(this));
    }

    /**
     * The database read runs on its own thread, and its result comes back through the handler.
     */
    final void startFetchingGuids(){
        new Thread(new FetchGuidsTask(this)).start();
    }

    /**
     * Runs on the worker thread; collects each stored package's guid in DAO order, giving an empty
     * list when none are stored.
     */
    final List<String> getLocalPackageGuids(){
        List<EmojiPackage> localPackages = EmojiDao.getInstance().getAllEmojiPackages();
        List<String> localPackageGuids = new ArrayList<>();
        for (int i = 0; i < localPackages.size(); i++) {
            localPackageGuids.add(localPackages.get(i).getGuid());
        }
        return localPackageGuids;
    }

    /**
     * Runs on the handler thread and does nothing when allPackages is empty. It keeps packages
     * whose guid is not installed, marks each "0", or "2" when the reporter says "downloading".
     * Example: guids A, B, C with B installed and C downloading give [A "0", C "2"].
     */
    final void onLocalGuidsLoaded(List<String> localPackageGuids){
        if (allPackages.size() > 0) {
            // A fresh list replaces the old one, so indexOfPackage and the click listeners refer
            // to this list from now on.
            recommendPackages = new ArrayList<EmojiPackage>();

            for (int i = 0; i < allPackages.size(); i++) {
                EmojiPackage ep = allPackages.get(i);
                if (!localPackageGuids.contains(ep.getGuid())) {
                    recommendPackages.add(ep);
                    recommendPackages.get(recommendPackages.size() - 1).setDownstate("0");
                    String state = DownloadStatusReporter.getInstance().getPackageDownstate(ep.getGuid());
                    if (state != null && state.equals("downloading")) {
                        recommendPackages.get(recommendPackages.size() - 1).setDownstate("2");
                    }
                }
            }

            buildPackageViews(recommendPackages);

            // With nothing left the listener is told and the reporter flag is set to true inside
            // that same listener check; with packages left the flag is set to false.
            if (recommendPackages.size() <= 0) {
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
     * Replaces the recommended list from outside and rebuilds the pages. Returns unchanged until
     * obtainTabPager has set a context. The list is stored as given, so later downstate changes
     * write into the caller's objects. An empty list makes refreshPackageViews fetch from the
     * server again.
     */
    public void setPackages(List<EmojiPackage> packages) {
        if (context == null || context.getResources() == null) {
            return;
        }

        this.recommendPackages = packages;

        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
        }

        indicators = null;
        // Cleared in place because the adapter holds this same list.
        pageViews.clear();

        refreshPackageViews();
    }

    /**
     * Inflates one page and one dot for each package in list order, appends each page to
     * pageViews, then sets a new adapter and page listener. The button follows the downstate: "0"
     * gives an enabled download button, "2" a disabled downloading button with a percentage once
     * progress is known. Other values leave the button as inflated.
     */
    @SuppressLint("NewApi")
    private void buildPackageViews(List<EmojiPackage> plist) {
        final int NUM = plist.size();

        indicators = new RadioButton[NUM];
        for (int i = 0; i < NUM; i++) {
            View view = ViewInflater.inflatePackageItem(context);
            final EmojiPackage emojiPackage = plist.get(i);
            Map<String, Integer> ids = (Map<String, Integer>) view.getTag();
            ImageView imageView = (ImageView) view.findViewById(ids.get("recommendImageView"));
            TextView textView = (TextView) view.findViewById(ids.get("recommendTextViewName"));

            final DownloadButton btn = (DownloadButton) view.findViewById(ids.get("recommendButtonDownLoad"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17 the context is cast to Activity, so it must be one. A destroyed
                // activity stops the build, leaving earlier pages added but no adapter set.
                if (((Activity)context).isDestroyed()) return;
            }
            ImageLoaderHandler.load(imageView).error(StateDrawables.loadAssetDrawable("bqmm_failload.png", context)).load(emojiPackage.getRecommend_pic());

            textView.setText(emojiPackage.getName());
            if (emojiPackage.getDownstate().equals("0")) {
                btn.setEnabled(true);
                btn.setState(DownloadButton.STATE_NORMAL);
                btn.reset();
                btn.setCurrentText(ResourceKeys.DownloadStrings.textDownload);
                btn.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xff36cab6));
                btn.setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
                btn.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
            } else if (emojiPackage.getDownstate().equals("2")) {
                btn.setState(DownloadButton.STATE_DOWNLOADING);
                btn.setEnabled(false);
                // -1 means no progress is known yet, so only the downloading text shows; otherwise
                // a fraction such as 0.374 shows as 37.
                if (emojiPackage.getDownloadpro() == -1) {
                    btn.setCurrentText(ResourceKeys.DownloadStrings.textDownloading);
                } else {
                    btn.setState(DownloadButton.STATE_DOWNLOADING);
                    btn.setProgressText(ResourceKeys.DownloadStrings.textDownloading, Math.round(emojiPackage.getDownloadpro() * 100));
                }
            }
            pageViews.add(view);

            // The position i links a click back to the matching entries in recommendPackages and
            // pageViews.
            btn.setOnClickListener(new PackageClickListener(this, emojiPackage, i));

            RadioButton radioButton = new RadioButton(context);

            // The background dot is added only when there is more than one page; the button
            // drawable is always set.
            if (NUM > 1) {
                radioButton.setBackgroundDrawable(StateDrawables.createPointIndicator());
            }

            radioButton.setButtonDrawable(StateDrawables.createPointIndicator());

            RadioGroup.LayoutParams gp = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
            gp.leftMargin = 10;
            indicatorLayout.addView(radioButton, gp);
            // The first dot starts checked to match page 0.
            if (i == 0) {
                radioButton.setChecked(true);
            }
            indicators[i] = radioButton;

        }
        pagerAdapter = new RecommendPagerAdapter(this, pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new IndicatorPageChangeListener(this));

        // When pendingTabIndex equals the keyboard's parent pager index, it jumps to the saved
        // child page, clamped to the last page: child index 5 with 3 pages selects page 2.
        if(pendingTabIndex == BQMMConstant.keyBoardParentViewpageIndex){
            viewPager.setCurrentItem(BQMMConstant.keyBoardChildViewpageIndex>=NUM?NUM-1: BQMMConstant.keyBoardChildViewpageIndex);
        }
    }

    /**
     * Linear search by guid that returns the first match, or -1 when absent; DownloadStateListener
     * uses -1 to ignore tasks for other packages.
     */
    int indexOfPackage(String guid){
        int index = -1;
        for (int i = 0; i < recommendPackages.size(); i++) {
            if (recommendPackages.get(i).getGuid().equals(guid)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Redraws the download button on page position for one task update. While downloading it shows
     * the percentage in the progress colours. DONE gives a disabled downloaded button and FAIL
     * restores an enabled download button. When downloading is false and the state is neither,
     * nothing changes. The button is found by the same fixed id that PackageClickListener uses.
     */
    final void updateDownloadItem(int position, DownloadTask task, boolean downloading, float progress){
        int left;
        // left is current minus one, but not below 0. right is current plus one unless current is
        // at or past the child count. Example: current 3 with 5 children gives 2 and 4.
        int current = viewPager.getCurrentItem();
        if (current >= 1)
            left = current - 1;
        else
            left = 0;

        int right = current >= viewPager.getChildCount() ? current : current + 1;

        if (current <= right && current >= left) {
            // 385875971 is the id of the download button in a package page
            View v = pageViews.get(position).findViewById(385875971);
            if (v != null) {
                if (v instanceof DownloadButton) {
                    if (downloading) {
                        ((DownloadButton) v).setState(DownloadButton.STATE_DOWNLOADING);
                        ((DownloadButton) v).setProgressText(ResourceKeys.DownloadStrings.textDownloading, Math.round(progress * 100));
                        ((DownloadButton) v).setBackgroundProgressColor(ResourceHelper.getColor("bqmm_recommend_download_button_progress_color", 0));
                        ((DownloadButton) v).setBackgroundSecondColor(ResourceHelper.getColor("bqmm_recommend_download_button_progress_background_color", 0));
                    } else if (task.state.equals(DownloadState.DONE)) {
                        ((DownloadButton) v).showProgress(ResourceKeys.DownloadStrings.textProgress, 0.0F);
                        ((DownloadButton) v).setCurrentText(ResourceKeys.DownloadStrings.textDownloaded);
                        ((DownloadButton) v).setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
                        ((DownloadButton) v).setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xffbcbcbc));
                        v.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));
                        // Disabled so a finished package can't be downloaded again from this page.
                        v.setEnabled(false);
                        ((DownloadButton) v).setState(DownloadButton.STATE_NORMAL);
                    } else if (task.state.equals(DownloadState.FAIL)) {
                        ((DownloadButton) v).setState(DownloadButton.STATE_NORMAL);
                        // Re-enabled so the user can retry after a failure.
                        v.setEnabled(true);
                        ((DownloadButton) v).setCurrentText(ResourceKeys.DownloadStrings.textDownload);
                        ((DownloadButton) v).setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xff36cab6));
                        ((DownloadButton) v).setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xffbcbcbc));
                        v.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
                    }
                }
            }
        }
    }
}
