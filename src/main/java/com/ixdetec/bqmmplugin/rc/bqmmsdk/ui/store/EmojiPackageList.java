/*
 * Runs the emoji store page: an expandable list of package categories, with a banner pager added
 * as a list header. initWidget finds each view through the name-to-ID maps kept in view tags and
 * wires the listeners. It then issues a banner request and a category request, each answered
 * through a callback object that holds this activity. Observer updates and refresh() run
 * SendPackagesRunnable on a new thread, and updateDownloadStates marks each package's download
 * state and creates or refreshes the adapter. Download progress goes to updateDownloadButton,
 * which restyles only the button of a row on screen. The download listener is held only while the
 * page is resumed, and a periodic RefreshTask runs from onRestart until onStop.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.KJActivity;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.PackageExpandableAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadState;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.ItemViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.remote.rest.service.banner.BannerService;
import com.ixdetec.bqmmplugin.rc.sop.api.remote.rest.service.category.CategoryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商店展示页功能实现
 */
public class EmojiPackageList extends KJActivity implements
        ExpandableListView.OnChildClickListener, Observer {

    EmojiDao emojiDao;
    FailedLayout failedLayout; // 加载失败
    ErrorLayout emptyLayout; // 空结果
    private ExpandableListView packageListView;
    PackageExpandableAdapter adapter;
    ImageView bannerErrorView;
    ViewPager bannerPager;
    private RadioGroup bannerPoints;
    TextView bannerText;
    /**
     * One indicator dot per banner page, in the same order as the pager's pages.
     */
    RadioButton[] pointButtons;
    boolean bannerLoaded;
    int selectedPage;
    boolean autoScroll = true;
    boolean loaded;
    /**
     * The adapter is built on this list, so a group and child index used in findPackagePosition,
     * getFlatPosition and updateDownloadButton points into it directly.
     */
    List<PackageCategoryBean> categories = new ArrayList<PackageCategoryBean>();
    /**
     * Intro text for each banner page, indexed like the pager pages.
     */
    String[] bannerIntros;
    List<EmojiPackage> packages;
    AdBannerInfoBean adBanner;

    @Override
    public void update(Observable observable, Object data) {
        // Each notification starts a background reload on a new thread rather than updating views
        // here.
        refresh(); // 刷新ui
    }

    /**
     * 更新下载进度
     */
    final void updateDownloadButton(int groupPosition, int childPosition,
                                    DownloadTask task, boolean downloading, float progress) {
        // The visible window is in flat list positions, which count header and group rows as well
        // as child rows.
        int start = packageListView.getFirstVisiblePosition();
        int end = packageListView.getLastVisiblePosition();

        // 判断是否在这张列表中，不在列表中不更新
        if (getFlatPosition(groupPosition, childPosition) == -1) {
            return;
        }
        // Rows scrolled out of view have no child view on screen, so they are skipped.
        if (getFlatPosition(groupPosition, childPosition) > end
                || getFlatPosition(groupPosition, childPosition) < start) {
            return;
        }
        // 获取子view更新按钮
        View buttonView = packageListView
                .findViewById(getFlatPosition(groupPosition, childPosition))
                .findViewById(570425348);

        if (buttonView == null || !(buttonView instanceof DownloadButton)) {
            return;
        }

        DownloadButton button = (DownloadButton) buttonView;
        // While downloading, the button is always disabled, but the percentage text and the
        // progress colors are set only when the package's downloadpro is not -1. For example, a
        // progress of 0.374 shows as 37.
        if (downloading) {
            button.setState(DownloadButton.STATE_DOWNLOADING); // 重绘button样式
            if (categories.get(groupPosition).getEmojiPackages()
                    .get(childPosition).getDownloadpro() != -1) {
                button.setProgress(ResourceKeys.DownloadStrings.downloadingText,
                        Math.round(progress * 100));
                button.setBackgroundProgressColor(ResourceHelper.getColor(
                        "bqmm_download_button_progress_color",
                        Color.TRANSPARENT));
                button.setBackgroundSecondColor(ResourceHelper.getColor(
                        "bqmm_download_button_progress_background_color",
                        Color.TRANSPARENT));
            }
            button.setEnabled(false);
        } else {
            // 下载成功 切换按钮样式
            if (task.state.equals(DownloadState.DONE)) {
                button.setEnabled(false);
                button.setProgress(ResourceKeys.DownloadStrings.finishedText, 0);
                button.setCurrentText(ResourceKeys.DownloadStrings.downloadedText);
                button.setTextColor(ResourceHelper.getColor(
                        "bqmm_download_button_text_color_downloaded", 0xffbcbcbc));
                button.setStockColor(ResourceHelper.getColor(
                        "bqmm_download_button_border_color_downloaded",
                        0xffbcbcbc));
                button.setBackgroundColor(ResourceHelper.getColor(
                        "bqmm_download_button_background_color_downloaded",
                        0xffffffff));
                button.setState(DownloadButton.STATE_NORMAL);
            } else if (task.state.equals(DownloadState.FAIL)) {
                button.setState(DownloadButton.STATE_NORMAL);
                button.setEnabled(true);
                button.setCurrentText(ResourceKeys.DownloadStrings.downloadText);
                button.setTextColor(ResourceHelper.getColor(
                        "bqmm_download_button_text_color_download", 0xff36cab6));
                button.setStockColor(ResourceHelper.getColor(
                        "bqmm_download_button_border_color_download", 0xffbcbcbc));
                button.setBackgroundColor(ResourceHelper.getColor(
                        "bqmm_download_button_background_color_download",
                        Color.TRANSPARENT));
            }
        }
    }

    /**
     * 通过guid查找对应的group、child position
     */
    String findPackagePosition(String guid) {
        for (int i = 0; i < categories.size(); i++) {
            for (int n = 0; n < categories.get(i).getEmojiPackages().size(); n++) {
                if (categories.get(i).getEmojiPackages().get(n).getGuid()
                        .equals(guid)) {
                    return i + "@" + n;
                }
            }
        }
        return null;
    }

    /**
     * 获取拍平的position
     */
    private int getFlatPosition(int group, int child) {
        int flatPos = 2;
        int i = 0;
        for (; i < group; i++) {
            flatPos++;
            if (adapter.getChildrenCount(i) == -1) {
                return -1;
            } else {
                flatPos = flatPos + adapter.getChildrenCount(i);
            }
        }
        return flatPos + child;
    }

    private View rootView;

    @Override
    public void setRootView() {
        // The root view's tag carries a map from view names to the IDs that initWidget looks up.
        rootView = ItemViewFactory.createStoreListView(this);
        setContentView(rootView);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The title view has its own tag map for its children, so the IDs are resolved in two
        // steps.
        Map<String, Integer> viewIDs = (Map<String, Integer>) rootView.getTag();
        View childView = findViewById(viewIDs.get("storeListViewTitleView"));
        Map<String, Integer> viewChildIDs = (Map<String, Integer>) childView.getTag();

        LinearLayout backLayout = (LinearLayout) rootView
                .findViewById(viewChildIDs.get("titleViewButtonBack"));
        backLayout.setClickable(true);
        ImageView addView = (ImageView) rootView.findViewById(viewChildIDs
                .get("titleViewImageViewAdd"));
        addView.setClickable(true);
        TextView titleView = (TextView) rootView.findViewById(viewChildIDs
                .get("titleViewTextViewText"));

        packageListView = (ExpandableListView) rootView.findViewById(viewIDs
                .get("storeListExpandableListView"));
        failedLayout = (FailedLayout) rootView.findViewById(viewIDs
                .get("storeListFailedlLoadLayout"));
        emptyLayout = (ErrorLayout) rootView.findViewById(viewIDs
                .get("storeListEmptyLayout"));

        // Each listener gets this activity, so its handler can reach the activity's fields and
        // methods.
        backLayout.setOnClickListener(new PackageListBackClickListener(this));

        addView.setOnClickListener(new PackageListSettingClickListener(this));
        addView.setVisibility(View.VISIBLE);
        titleView.setText(ResourceKeys.DownloadStrings.storeTitle);

        failedLayout.failedButton
                .setOnClickListener(new PackageListRetryClickListener(this));

        // Transparent divider and selector, so the list draws no lines between rows and no default
        // press background.
        packageListView
                .setDivider(new ColorDrawable(getResources().getColor(
                        android.R.color.transparent)));
        packageListView
                .setSelector(new ColorDrawable(getResources().getColor(
                        android.R.color.transparent))); // 去掉默认的点击背景

        // 设置顶部banner广告区域
        View bannerHeader = ItemViewFactory.createBannerView(this);
        Map<String, Integer> viewBannerDelegate = (Map<String, Integer>) bannerHeader
                .getTag();
        // The header is added here, before updateDownloadStates sets the adapter; older Android
        // versions reject addHeaderView once an adapter is set.
        packageListView.addHeaderView(bannerHeader);
        bannerErrorView = (ImageView) bannerHeader
                .findViewById(viewBannerDelegate.get("bannerImageViewError"));
        bannerPager = (ViewPager) bannerHeader.findViewById(viewBannerDelegate
                .get("bannerViewPager"));
        bannerPoints = (RadioGroup) bannerHeader
                .findViewById(viewBannerDelegate.get("bannerRadioGroupPoints"));
        bannerText = (TextView) bannerHeader.findViewById(viewBannerDelegate
                .get("bannerTextViewText"));

        packageListView.setOnChildClickListener(this);

        // Loading starts only after every view field is assigned, since the callbacks fill these
        // views.
        loadData();
    }

    /**
     * 显示顶部banner
     */
    @SuppressLint("NewApi")
    void showPackages(List<EmojiPackage> packages) {
        // The isDestroyed check is only made on API 17 and above, where that method exists. Older
        // versions always go on to build the banner.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !a.isDestroyed()) {
            this.packages = packages;
            // Precondition: the list must be non-empty, because the intro at index 0 is shown
            // right away.
            bannerIntros = new String[packages.size()];
            ArrayList<ImageView> views = new ArrayList<ImageView>();
            String[] images = new String[packages.size()];
            for (int i = 0; i < packages.size(); i++) {
                images[i] = packages.get(i).getBanner();
                bannerIntros[i] = packages.get(i).getIntro();
            }
            bannerText.setText(bannerIntros[0]);
            pointButtons = new RadioButton[packages.size()];
            // Each package gets one full-size image page and one indicator dot with the same
            // index. Only the first dot starts checked.
            for (int i = 0; i < packages.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // The placeholder is shown until the banner image at that index has loaded.
                ImageLoaderHandler.load(imageView)
                        .setPlaceholderEmoji("bqmm_ui_image_bg").load(images[i]);

                views.add(imageView);
                // 动态创建下方指示圆点
                RadioButton rb = new RadioButton(a);
                rb.setBackgroundDrawable(StateDrawables.createPointIndicator());
                rb.setButtonDrawable(StateDrawables.createPointIndicator());
                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                        BQMMConstant.FacePagePointSize,
                        BQMMConstant.FacePagePointSize);
                // Dots are spaced by a 10-pixel left margin and sized by
                // BQMMConstant.FacePagePointSize.
                lp.leftMargin = 10;
                bannerPoints.addView(rb, lp);
                if (i == 0) {
                    rb.setChecked(true);
                }
                pointButtons[i] = rb;
            }
            bannerPager
                    .setAdapter(new BannerPagerAdapter(EmojiPackageList.this,
                            views));
            bannerPager.setCurrentItem(0);
            bindBannerClicks(views);
            bannerPager
                    .setOnPageChangeListener(new BannerPageChangeListener(this, views));
            // Posts message 0 to handler after 4000 ms, once the pager and its listeners are in
            // place.
            handler.sendEmptyMessageDelayed(0, 4000);
        }
    }

    /**
     * 为广告位绑定打开广告位内容的方法
     */
    private void bindBannerClicks(ArrayList<ImageView> imageViews) {
        for (int n = 0; n < imageViews.size(); n++) {
            imageViews.get(n).setOnClickListener(
                    new BannerClickListener(this));
        }
    }

    /**
     * 拉取页面数据
     */
    private void loadData() {
        fetchAll();
    }

    /**
     * 同时加载广告和pacakges的内容
     */
    final void fetchAll() {
        requestIndex();
        requestCategory();
    }

    /**
     * 拉取广告位数据
     */
    private void requestIndex() {
        // Requests the banners for the "index" position.
        new BannerService().request("index",
                new AdBannerCallback(this));
    }

    /**
     * 拉取分组数据
     */
    private void requestCategory() {
        new CategoryService().request(
                new CategoryListCallback(this));
    }

    /**
     * Logs one shop-page load event, success or failure.
     */
    void reportLoadResult(boolean success) {
        if (success) {
            EventTracker.logEvent(EventType.loadShopPageSuccess.toString());
        } else {
            EventTracker.logEvent(EventType.loadShopPageFail.toString());
        }

    }

    @Override
    public void b() {
        super.b();
    }

    /**
     * Each call starts a new thread running SendPackagesRunnable against this activity.
     */
    private void loadInBackground() {
        Thread thread = new Thread(new SendPackagesRunnable(this));
        thread.start();

    }

    final void refresh() {
        loadInBackground();
    }

    /**
     * 更新下载状态
     *
     * @param downloadedGuids 本地已存在的表情包guid列表
     */
    final void updateDownloadStates(List<String> downloadedGuids) {
        for (int i = 0; i < categories.size(); i++) {
            PackageCategoryBean category = categories.get(i);
            for (int n = 0; n < category.getEmojiPackages().size(); n++) {
                EmojiPackage bean = category.getEmojiPackages().get(n);
                if (bean.getDownstate() == null
                        || !bean.getDownstate().equals("2")) {
                    categories.get(i).getEmojiPackages().get(n)
                            .setDownstate("0");
                }
                String state = DownloadStatusReporter.getInstance().getPackageDownstate(
                        bean.getGuid());
                if (state != null
                        && state.equals("downloading")) {
                    bean.setDownstate("2");
                }
                if (downloadedGuids.contains(bean.getGuid())) { // 为本地包，显示样式
                    bean.setDownstate("1");
                }
            }
        }
        if (adapter == null) {
            adapter = new PackageExpandableAdapter(EmojiPackageList.this,
                    categories);
            packageListView.setAdapter(adapter);
            for (int i = 0; i < categories.size(); i++) { // 展开全部
                packageListView.expandGroup(i);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取系统已下载的表情包guid
     */
    final List<String> getDownloadedGuids() {
        List<EmojiPackage> packages = EmojiPackageManager.getInstance()
                .getPackages();
        List<String> guids = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            guids.add(packages.get(i).getGuid());
        }
        return guids;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new PackageListHandler(this);

    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            // A new scheduler is made on each restart, because onStop shuts the previous one down.
            // It runs RefreshTask every 4 seconds, starting 4 seconds after the restart. The first
            // start of the activity does not go through onRestart, so no refresh timer runs then.
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(new RefreshTask(this), 4, 4,
                    TimeUnit.SECONDS);
        }
    }

    /**
     * Registered in onResume and removed in onPause, so download callbacks arrive only while the
     * page is in the foreground.
     */
    private TaskObserver packageListener = new PackageListCallback(this);

    @Override
    protected void onResume() {
        super.onResume();
        EmojiManager.getInstance().addListener(packageListener);
        // 页面可见时开始计时
        if (!firstVisit) {
            // Timing starts only once firstVisit has been cleared, but onPause ends the timing on
            // every pause.
            EventTracker.beginTiming(EventType.visitTimeOnShopPage.toString());
        }
    }

    ScheduledExecutorService scheduler;
    boolean firstVisit = true;

    @Override
    protected void onPause() {
        super.onPause();
        EmojiManager.getInstance().removeListener(packageListener);
        EventTracker.endTiming(EventType.visitTimeOnShopPage
                .toString());
    }

    @Override
    protected void onDestroy() {
        // Stops EmojiPackageManager notifications before the activity is torn down.
        EmojiPackageManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(EmojiPackageList.this,
                EmojiPackageDetail.class);
        Bundle bundle = new Bundle();
        // The clicked package is passed whole, as a Serializable under the key "EmojiPackages".
        // Returning false reports the click as not consumed.
        bundle.putSerializable("EmojiPackages", categories.get(groupPosition)
                .getEmojiPackages().get(childPosition));
        intent.putExtras(bundle);
        a(EmojiPackageList.this, intent);
        return false;
    }

    @Override
    public void onStop() {
        // The scheduler stays null until the first onRestart.
        if (scheduler != null) {
            scheduler.shutdown();
        }
        super.onStop();
    }
}
