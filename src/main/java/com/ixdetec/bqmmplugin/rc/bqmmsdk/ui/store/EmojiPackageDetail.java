/*
 * Shows all emojis of one package, passed as a Serializable extra, in a checkable grid under the
 * package banner, text and download button. showPackageInfo sets the button from the package's
 * downstate and then calls loadContent. loadContent fills the grid from EmojiDao when the package
 * is marked "1" and has emojis; otherwise it shows the failed layout when offline, or sends a
 * server request whose callback receives this activity. As the grid's CheckChangeListener, the
 * activity shows a popup preview for each position the grid reports and dismisses it at -1. Its
 * TaskObserver stays registered with EmojiManager from setRootView until onDestroy.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.KJActivity;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.CacheFileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.EmojiViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.StateDrawables;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckChangeListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.CheckableGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * This activity displays a grid of emojis to present the emotion pack.
 *
 */
public class EmojiPackageDetail extends KJActivity implements CheckChangeListener {
    CheckableGridView gridView;
    private LinearLayout titleBackLayout;
    private TextView titleTextView;
    EmojiPackage emojiPackage;
    /**
     * Replaced by the database query in loadLocalEmojis. showEmojiPreview indexes into it by grid
     * position, so it must be the same list the adapter was built from.
     */
    List<Emoji> emojis = new ArrayList<Emoji>();
    /**
     * Holds at most one preview popup; each new preview is created only after dismissPreview
     * closes the previous one.
     */
    private PopupWindow popupWindow;
    FailedLayout failedLayout;
    DownloadButton downloadButton;
    private ImageView packageImageView;
    private TextView nameTextView;
    private TextView introTextView;
    private TextView copyrightTextView;
    private TextView declarationTextView;

    /**
     * Added in setRootView() and removed only in onDestroy, so download progress keeps updating the page
     * while it is paused.
     */
    private TaskObserver stateListener = new EmojiPackageDetailDownloadListener(this);
    private View rootView;
    /**
     * Copied from the package's is_emoji flag in loadContent; showGrid uses it to choose 5 columns
     * or 4.
     */
    private boolean isEmojiPackage = false;

    @Override
    public void setRootView() {
        rootView = EmojiViewFactory.createEmojiPackageDetailView(this);
        setContentView(rootView);

        EmojiManager.getInstance().addListener(stateListener);
    }

    @Override
    public void initData() {
        // The package passed in the intent extra is required; initWidget() and showPackageInfo dereference
        // it without a null check.
        emojiPackage = (EmojiPackage) getIntent().getSerializableExtra(
                "EmojiPackages");
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventTracker.startTimeTracking(EventType.visitTimeOnPackageDetailPage
                .toString());
    }

    @Override
    protected void onPause() {
        super.onPause();

        EventTracker.endTimeTracking(EventType.visitTimeOnPackageDetailPage
                .toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EmojiManager.getInstance()
                .removeListener(stateListener);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Uses the same tag-map lookup as the other detail views: view name to view id on the root
        // view, and a second map on the title view.
        Map<String, Integer> viewMap = (Map<String, Integer>) rootView.getTag();
        View titleView = findViewById(viewMap.get("emojiDetailTitleView"));
        Map<String, Integer> taggedTitleView = (Map<String, Integer>) titleView.getTag();

        titleBackLayout = (LinearLayout) rootView.findViewById(taggedTitleView.get("titleViewButtonBack"));
        titleBackLayout.setClickable(true);
        titleTextView = (TextView) rootView.findViewById(taggedTitleView.get("titleViewTextViewText"));
        gridView = (CheckableGridView) rootView.findViewById(viewMap.get("emojiDetailGridview"));
        packageImageView = (ImageView) rootView.findViewById(viewMap.get("emojiDetailImageViewTitle"));
        nameTextView = (TextView) rootView.findViewById(viewMap.get("emojiDetailPackageTitle"));
        introTextView = (TextView) rootView.findViewById(viewMap.get("emojiDetailTextViewIntroduction"));

        copyrightTextView = (TextView) rootView.findViewById(viewMap.get("emojiDetailTextViewCopyright"));
        declarationTextView = (TextView) rootView.findViewById(viewMap.get("emojiDetailTextViewDeclaration"));

        copyrightTextView.setText("copyright \u00a9 " + emojiPackage.getCopyright());

        downloadButton = (DownloadButton) rootView.findViewById(viewMap.get("emojiDetailButtonDownload"));

        failedLayout = (FailedLayout) rootView.findViewById(viewMap.get("emojiDetailFailedlLoadLayout"));

        titleBackLayout.setOnClickListener(new PackageDetailBackClickListener(this));
        titleTextView.setText(DownloadStrings.packageTitleText);

        // The failed layout's button is wired to PackageDetailReloadClickListener, the way out of
        // the offline state that loadContent shows.
        failedLayout.failedButton
                .setOnClickListener(new PackageDetailReloadClickListener(this));
        downloadButton.setClickable(true);
        downloadButton
                .setOnClickListener(new PackageDetailDownloadClickListener(this));

        declarationTextView.setOnClickListener(new PackageDetailServiceClickListener(this));
        showPackageInfo();
    }

    final void showPackageInfo() {
        ImageLoaderHandler.load(packageImageView)
                .setPlaceholderEmoji("bqmm_ui_image_bg")
                .load(emojiPackage.getBanner());
        nameTextView.setText(emojiPackage.getName());
        introTextView.setText(emojiPackage.getIntro());

        // getDownstate() must be non-null. "0", "1" and "2" select the download, downloaded and
        // downloading looks; any other value leaves the button's look as it was.
        if (emojiPackage.getDownstate()
                .equals("0")) {
            downloadButton
                    .setState(DownloadButton.STATE_NORMAL);
            downloadButton.setEnabled(true);
            downloadButton
                    .setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF36CAB6));
            downloadButton
                    .setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
            downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0x00000000));
            downloadButton
                    .setCurrentText(DownloadStrings.downloadText);
        } else if (emojiPackage.getDownstate().equals(
                "1")) {
            downloadButton
                    .setState(DownloadButton.STATE_NORMAL);
            downloadButton.setEnabled(false);
            downloadButton
                    .setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
            downloadButton
                    .setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
            downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", 0x00000000));
            downloadButton.setCurrentText(
                    DownloadStrings.downloadedText);
        } else if (emojiPackage.getDownstate().equals(
                "2")) {
            // In the downloading state only the state, enabled flag and text are set; colours keep
            // whatever the button already had.
            downloadButton
                    .setState(DownloadButton.STATE_DOWNLOADING);
            downloadButton.setEnabled(false);
            downloadButton.setCurrentText(
                    DownloadStrings.downloadingText);
        }
        // The grid is loaded only after the button state is set, so the page's header is complete
        // even if loading the content fails.
        loadContent();
    }

    void loadContent() {
        if (emojiPackage.is_emoji()) {
            isEmojiPackage = true;
        } else {
            isEmojiPackage = false;
        }
        // Local data comes first. The offline toast and failed layout, or the network request,
        // happen only when no stored emojis could be shown.
        if (!loadLocalEmojis()) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                CacheFileUtils.showToast(this, DownloadStrings.networkUnavailableText);
                failedLayout.setVisibility(View.VISIBLE);
            } else {
                loadPackage(emojiPackage.getGuid());
            }
        }
    }

    private boolean loadLocalEmojis() {
        // Only packages marked "1" are read from the database. A null or empty result falls
        // through to the network as if nothing were stored.
        if (emojiPackage.getDownstate().equals("1")) {
            emojis = EmojiDao.getInstance().findEmojisByPackageId(
                    emojiPackage.getGuid());
            if (emojis != null && emojis.size() > 0) {
                showGrid();
                return true;
            }
        }
        return false;
    }

    private void loadPackage(String package_guid) {
        EmoticonPackageRequest emoticonPackageRequest = new EmoticonPackageRequest();
        // PackageDetailLoadCallback receives the server's package along with this activity.
        emoticonPackageRequest.loadEmoticonPackage(package_guid, new PackageDetailLoadCallback(this));
    }

    /**
     * Builds the adapter from the current emojis list: 5 columns for emoji packages and 4
     * otherwise. It registers this activity for check changes and adds the pressed highlight and a
     * long-click listener.
     */
    final void showGrid() {
        if (isEmojiPackage) {
            EmojiGridAdapter adapter = new EmojiGridAdapter(emojis, this,
                    isEmojiPackage);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(5);
        } else {
            EmojiGridAdapter adapter = new EmojiGridAdapter(emojis, this,
                    isEmojiPackage);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(4);
        }
        gridView.setVisibility(View.VISIBLE);
        gridView.setOnCheckChangeListener(this);
        gridView.setSelector(StateDrawables.createPressedHighlightBackground(this));
        gridView.setOnItemLongClickListener(new PackageDetailItemLongClickListener(this));
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    void showEmojiPreview(View v, int position) {
        LinearLayout contentlayout = new LinearLayout(this);
        contentlayout.setGravity(Gravity.CENTER);
        contentlayout.setBackgroundDrawable
                (StateDrawables.loadAssetDrawable("bqmm_pop_1.9.png", this));

        contentlayout.setPadding(DensityUtils.dip2px(5),
                DensityUtils.dip2px(5), DensityUtils.dip2px(5),
                DensityUtils.dip2px(15));

        Emoji emoji = emojis.get(position);

        BQMMMessageText stickerView = new BQMMMessageText(this);
        stickerView.setStickerSize(DensityUtils.dip2px(90));
        stickerView.setEmojiSize(DensityUtils.dip2px(40));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        stickerView.setLayoutParams(params);

        JSONArray stickerArray = new JSONArray();
        JSONArray stickerInfo = new JSONArray();
        stickerInfo.put(emoji.getEmoCode());
        stickerInfo.put("2");
        stickerArray.put(stickerInfo);

        stickerView.showSticker(stickerArray);
        stickerView.setDisableEmojiDetail(true);

        contentlayout.addView(stickerView);

        popupWindow = new PopupWindow(contentlayout,
                DensityUtils.dip2px(120), DensityUtils.dip2px(120));
        // Not focusable, so the popup does not take input focus from the activity; touches outside
        // it can still dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        v.getLocationOnScreen(location);


        // position % 4 decides the horizontal alignment, and each case puts the popup's bottom at
        // the cell's top. For a cell at x=300 that is 100 px wide, with a 120 px popup: remainder
        // 0 keeps x=300 (left edges aligned), remainder 3 gives 300-(120-100)=280 (right edges
        // aligned), and any other remainder centres it at 300-20/2=290.
        if (position % 4 == 0) {
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
                    location[1] - popupWindow.getHeight());
        } else if (position % 4 == 3) {
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
                    - (popupWindow.getWidth() - v.getWidth()), location[1]
                    - popupWindow.getHeight());
        } else {
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
                    - (popupWindow.getWidth() - v.getWidth()) / 2, location[1]
                    - popupWindow.getHeight());
        }


        BQMMEventParam param = new BQMMEventParam();
        param.setPackageId(emojiPackage.getGuid());
        param.setEmojiId(emoji.getGuid());
        EventTracker.trackEvent(
                EventType.longPressEmojiOnPackageDetailPage.toString(),
                param);
    }

    private void dismissPreview() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        // -1 means no position is reported, so only the open preview is closed.
        if (position == -1) {
            dismissPreview();
        } else {
            // position is used directly as the child index among the grid's laid-out views. The
            // old popup is dismissed before the new one is shown, so at most one preview is open.
            View v = gridView.getChildAt(position);
            dismissPreview();
            showEmojiPreview(v, position);
        }
    }
}
