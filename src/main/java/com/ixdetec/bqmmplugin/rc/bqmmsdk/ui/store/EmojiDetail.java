/*
 * Shows one sticker, identified by a code from the intent, together with the package it belongs to
 * and a download button for that package. initData reads the code. initWidget looks the emoji up
 * in EmojiDao and searches EmojiPackageManager's list for its package. When either is missing, it
 * asks the server for the package (loadPackage) or for the emoji by code (loadEmojiDetail),
 * passing this activity to the callback objects. updateView fills the package panel and styles the
 * button, and showSticker renders the sticker at 120dp. While the page is resumed, a TaskObserver
 * registered with EmojiManager receives download progress, and onResume checks the database again
 * to switch the button to downloaded.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.KJActivity;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.TaskObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ResourceKeys.DownloadStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDao;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventType;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoaderHandler;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.view.EmojiViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceHelper;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon.EmoticonCodeApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticonpackage.EmoticonPackageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * This activity displays the detail information of a particular emoji.
 *
 */
@SuppressLint("NewApi")
public class EmojiDetail extends KJActivity {
    /**
     * Holds the download button and package info; its click listener is attached at the end of
     * initWidget().
     */
    private RelativeLayout bottomLayout;
    private BQMMMessageText stickerView;

    /**
     * Sticker code read from the "Emoji_Detail_Code" extra in initData; it drives the local lookup
     * and every showSticker call in this class.
     */
    String emojiCode;
    Emoji emoji;
    /**
     * Stays null while the emoji's package is not found in EmojiPackageManager's list; updateView
     * hides the package views and shows only the sticker in that case.
     */
    EmojiPackage emojiPackage;
    DownloadButton downloadButton;

    List<Emoji> emojiList = new ArrayList<Emoji>();
    EmojiDao sdkManager;
    ProgressBar progressBar;

    private View rootView;

    /**
     * Added to EmojiManager in onResume and removed in onPause, so download progress reaches this
     * page only while it is in the foreground.
     */
    private TaskObserver stateListener = new DownloadProgressListener(this);

    private ImageView packageImageView;
    private TextView nameTextView;
    private TextView infoTextView;
    private ImageView newEmojiPrompt;
    private LinearLayout titleBackLayout;
    private RelativeLayout packageInfoLayout;
    private RelativeLayout errorLayout;

    @Override
    public void setRootView() {
        rootView = EmojiViewFactory.createEmojiDetailView(this);
        setContentView(rootView);
    }

    @Override
    public void initData() {
        // Must run before super.initData(), because initWidget later reads both sdkManager and
        // emojiCode.
        sdkManager = EmojiDao.getInstance();
        emojiCode = getIntent().getStringExtra("Emoji_Detail_Code");
        super.initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EmojiManager.getInstance().addListener(stateListener);

        EventTracker.startTimeTracking(EventType.visitTimeOnEmojiPreviewPage
                .toString());

        // A package not yet marked "1" (the value showDownloaded records) may have finished
        // downloading while the page was in the background. If the database now holds a package
        // with the same GUID, the button switches to the downloaded look.
        if (emojiPackage != null
                && !TextUtils.equals(emojiPackage.getDownstate(),
                "1")) {
            List<EmojiPackage> pkgList = EmojiDao.getInstance()
                    .findEmojiPackagesByGuid(emojiPackage.getGuid());
            if (pkgList != null && pkgList.size() > 0) {
                showDownloaded();
            }
        }
    }

    /**
     * Disables the button in its grey downloaded style and records "1" as the package's downstate,
     * after resetting the progress to 0. Requires emojiPackage to be non-null.
     */
    private void showDownloaded() {
        downloadButton.setProgress(DownloadStrings.downloadingProgressText, 0.0F);
        downloadButton
                .setCurrentText(DownloadStrings.downloadedText);
        downloadButton
                .setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
        downloadButton
                .setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
        downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", 0x00000000));
        downloadButton
                .setState(DownloadButton.STATE_NORMAL);
        downloadButton.setEnabled(false);
        emojiPackage.setDownstate("1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so listener registration and time tracking stay paired across each
        // pause and resume cycle.
        EmojiManager.getInstance().removeListener(stateListener);
        EventTracker
                .endTimeTracking(EventType.visitTimeOnEmojiPreviewPage
                        .toString());
    }


    /**
     * Asks the server for the package with this GUID; EmojiPackageDetailCallback receives the
     * result along with this activity.
     */
    void loadPackage(String guid) {
        EmoticonPackageRequest emoticonPackageRequest = new EmoticonPackageRequest();
        emoticonPackageRequest.loadEmoticonPackage(guid, new EmojiPackageDetailCallback(this));
    }

    /**
     * Both events carry the package GUID. A success event adds the emoji GUID; a failure event
     * adds the emoji code instead, under a different event type.
     */
    final void logPreviewEvent(String guid, String emoCode, String emojiGuid,
                            boolean success) {
        BQMMEventParam param = new BQMMEventParam();
        param.setPackageId(guid);
        if (success) {
            param.setEmojiId(emojiGuid);
            EventTracker.trackEvent(
                    EventType.loadEmojiPreviewPageSuccess.toString(), param);
        } else {
            param.setEmojiCode(emoCode);
            EventTracker.trackEvent(
                    EventType.loadPackageEmojiPreviewPageFail.toString(),
                    param);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // EmojiViewFactory stores a map from view names to view ids as the root view's tag. The
        // title view carries its own map for its children, so its back button is found through a
        // second lookup.
        Map<String, Integer> viewMap = (Map<String, Integer>) rootView.getTag();

        View titleView = findViewById(viewMap.get("singleEmojiDetailRootTitleView"));
        Map<String, Integer> taggedTitleView = (Map<String, Integer>) titleView.getTag();

        titleBackLayout = (LinearLayout) rootView.findViewById(taggedTitleView.get("titleViewButtonBack"));
        titleBackLayout.setClickable(true);

        packageImageView = (ImageView) rootView.findViewById(viewMap.get("singleEmojiDetailPackageImageView"));
        nameTextView = (TextView) rootView.findViewById(viewMap.get("singleEmojiDetailTextViewName"));
        infoTextView = (TextView) rootView.findViewById(viewMap.get("singleEmojiDetailTextViewInfo"));
        stickerView = (BQMMMessageText) rootView.findViewById(viewMap.get("singleEmojiDetailGifMovieView"));
        newEmojiPrompt = (ImageView) rootView.findViewById(viewMap.get("singleEmojiDetailNewEmojiPrompt"));
        downloadButton = (DownloadButton) rootView.findViewById(viewMap.get("singleEmojiDetailButtonDownload"));
        bottomLayout = (RelativeLayout) rootView.findViewById(viewMap.get("singleEmojiDetailButtomLayout"));
        packageInfoLayout = (RelativeLayout) rootView.findViewById(viewMap.get("singleEmojiDetailButtomPackageInfo"));
        errorLayout = (RelativeLayout) rootView.findViewById(viewMap.get("singleEmojiDetailButtomErrorLayout"));
        progressBar = (ProgressBar) rootView.findViewById(viewMap.get("singleEmojiDetailProgressView"));

        titleBackLayout.setOnClickListener(new DetailBackClickListener(this));
        // Becomes true when the code has no local emoji, when the first match is null, or when the
        // emoji has an empty package id. In each of these cases the emoji is queried by its code
        // instead.
        Boolean needLoadFromServer = false;

        // Only the first emoji stored under the code is used.
        List<Emoji> emojis = sdkManager.findEmojisByCode(emojiCode);

        if (emojis != null && emojis.size() > 0) {
            emoji = emojis.get(0);
            if (emoji != null) {
                if (!TextUtils.isEmpty(emoji.getPackageId())) {
                    Boolean isInSdkDb = false;
                    List<EmojiPackage> packageList = EmojiPackageManager.getInstance().getPackages();
                    // Linear search by GUID; each package in the list must have a non-null GUID,
                    // or equals is called on null.
                    for (EmojiPackage pkg : packageList) {
                        if (pkg.getGuid().equals(
                                emoji.getPackageId())) {
                            isInSdkDb = true;
                            emojiPackage = pkg;
                            break;
                        }
                    }
                    // The package is unknown locally. Offline, the page shows only the sticker
                    // with the error panel and returns early, skipping the bottom click listener
                    // and the final updateView. Online, it shows the spinner and requests the
                    // package.
                    if (!isInSdkDb) {
                        if (!NetworkUtils.isNetworkAvailable(a)) {
                            showSticker(emojiCode);
                            showErrorLayout();
                            return;
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            loadPackage(emoji.getPackageId());
                        }
                    } else {
                        // A package found in the manager's list is treated as downloaded, so its
                        // downstate is forced to "1" before updateView(true) draws the disabled
                        // downloaded button.
                        progressBar.setVisibility(View.GONE);
                        emojiPackage
                                .setDownstate("1");
                        updateView(true);

                        logPreviewEvent(emoji.getPackageId(),
                                emoji.getEmoCode(), emoji.getGuid(), true);
                    }
                } else {
                    needLoadFromServer = true;
                }
            } else {
                needLoadFromServer = true;
            }
        } else {
            needLoadFromServer = true;
        }


        // Only one server request is made per path: the package branch above calls loadPackage and
        // leaves this flag false.
        if (needLoadFromServer) {
            loadEmojiDetail(emojiCode);
        }
        // Reached by every path that did not return early. With emojiPackage still null, for
        // example while a request is pending, updateView(true) hides the package views and shows
        // only the sticker.
        bottomLayout.setOnClickListener(new OpenPackageClickListener(this));
        updateView(true);
    }

    /**
     * Offline, the same sticker-plus-error state as in initWidget() is shown and no request is made.
     */
    private void loadEmojiDetail(String code) {
        // Offline, this shows the same sticker-plus-error state as initWidget and makes no
        // request; online, EmoticonLoadCallback receives the query result along with this
        // activity.
        if (!NetworkUtils.isNetworkAvailable(a)) {
            showSticker(emojiCode);
            showErrorLayout();
        } else {
            EmoticonCodeApi emoticonCodeApi = new EmoticonCodeApi();
            emoticonCodeApi.queryByCode(code, new EmoticonLoadCallback(this));
        }
    }

    /**
     * Swaps the package panel for the error panel; updateView reverses this on its next call.
     */
    final void showErrorLayout() {
        packageInfoLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the same package request as loadPackage, but delivers the result to
     * EmojiDetailCallback instead.
     */
    final void loadPackageInfo(String guid) {
        EmoticonPackageRequest emoticonPackageRequest = new EmoticonPackageRequest();
        emoticonPackageRequest.loadEmoticonPackage(guid, new EmojiDetailCallback(this));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    void updateView(boolean needLoadPackage) {
        packageInfoLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        if (emojiPackage != null) {
            packageImageView.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.VISIBLE);
            infoTextView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);

            if (!needLoadPackage) {
                String downState = DownloadStatusReporter.getInstance()
                        .getPackageDownstate(emojiPackage.getGuid());
                if (downState != null && downState
                        .equals("downloading")) {
                    downloadButton.setEnabled(false);
                    downloadButton
                            .setState(DownloadButton.STATE_DOWNLOADING);
                    downloadButton.setCurrentText(
                            DownloadStrings.downloadingText);
                } else {
                    downloadButton
                            .setCurrentText(DownloadStrings.downloadText);
                    downloadButton
                            .setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF36CAB6));
                    downloadButton
                            .setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                    downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", 0x00000000));
                    downloadButton.setClickable(true);
                    downloadButton.setEnabled(true);
                    downloadButton
                            .setOnClickListener(new DownloadClickListener(this));
                }
            } else {
                downloadButton.setEnabled(false);
                downloadButton
                        .setState(DownloadButton.STATE_NORMAL);
                downloadButton.setCurrentText(
                        DownloadStrings.downloadedText);
                downloadButton
                        .setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
                downloadButton
                        .setStockColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
                downloadButton.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", 0xFFFFFFFF));
            }
            // isDestroyed exists only from API 17, so older versions skip the check. On a
            // destroyed activity, the image load, text and sticker updates are all skipped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !a.isDestroyed()) {
                ImageLoaderHandler.load(packageImageView)
                        .setPlaceholderEmoji("bqmm_ui_image_bg")
                        .load(emojiPackage.getCover());
                nameTextView.setText(emojiPackage.getName());
                infoTextView.setText(emojiPackage.getIntro());

                // Promotion values other than 1 and 0 leave the prompt's visibility unchanged.
                if (emojiPackage.getPromotion() == 1) {
                    newEmojiPrompt.setVisibility(View.VISIBLE);
                } else if (emojiPackage.getPromotion() == 0) {
                    newEmojiPrompt.setVisibility(View.GONE);
                }

                showSticker(emojiCode);
            }
        } else {
            packageImageView.setVisibility(View.GONE);
            nameTextView.setVisibility(View.GONE);
            infoTextView.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space in the layout, while the other package views are
            // GONE.
            downloadButton.setVisibility(View.INVISIBLE);
            showSticker(emojiCode);
        }
    }

    /**
     * Wraps the code in a one-entry nested JSON array as BQMMMessageText's input; for example,
     * code "abc" becomes [["abc","2"]]. It then sets a 120dp sticker size and disables the emoji
     * detail on that view.
     */
    final void showSticker(String emoCode) {
        JSONArray stickerArray = new JSONArray();
        JSONArray stickerInfo = new JSONArray();
        stickerInfo.put(emoCode);
        stickerInfo.put("2");
        stickerArray.put(stickerInfo);
        stickerView.showSticker(stickerArray);
        stickerView.setStickerSize(DensityUtils.dip2px(120));
        stickerView.setDisableEmojiDetail(true);
    }
}
