/*
 * Picks the plugin's UI texts by language and stores them in the static fields of DownloadStrings.
 * Two paths fill those fields: the DownloadStrings static initializer on first access, and load(),
 * which current calls when ResourceKeys is initialised. A later call to load() reads the setting
 * again. Both paths compare SdkConfig.getResourceVersion() to "English" exactly, so any other
 * value, null included, gives the Chinese texts. Because the strings are static, a later load()
 * overwrites them for every reader, while an earlier ResourceKeys instance keeps its own isEnglish
 * flag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkConfig;

/**
 * The texts the plugin shows, in the language chosen by {@link SdkConfig#setResourceVersion}
 * ("English" or Chinese otherwise). {@link #load()} fills {@link DownloadStrings} for that language.
 */
public class ResourceKeys {

    /**
     * The texts loaded last.
     */
    public static ResourceKeys current = load();

    /**
     * Language this instance was built for; it is fixed at construction, so it can differ from
     * DownloadStrings if load() has run again since.
     */
    private final boolean english;

    private ResourceKeys(boolean english) {
        this.english = english;
    }

    public boolean isEnglish() {
        return english;
    }

    /**
     * Reads the setting, refills DownloadStrings, then returns a new instance; it does not assign
     * current, so a caller that wants the result visible through current must store it there.
     * Calling equals on the literal means a null setting gives Chinese rather than a
     * NullPointerException.
     */
    public static ResourceKeys load() {
        boolean english = "English".equals(SdkConfig.getResourceVersion());
        DownloadStrings.fill(english);
        return new ResourceKeys(english);
    }

    /**
     * Texts of downloads, the store and the package settings.
     */
    public static class DownloadStrings {
        public static String DOWNLOAD;
        public static String DOWNLOADED;
        public static String DOWNLOADING;
        public static String NO_NETWORK;
        public static String PROGRESS_RESET;
        public static String declarationTitle;
        public static String deleteButtonText;
        public static String deletingPackageText;
        public static String downloadCompleteText;
        public static String downloadStartText;
        public static String downloadText;
        public static String downloadedProgressText;
        public static String downloadedText;
        public static String downloadingProgressText;
        public static String downloadingText;
        public static String emptyPackageListText;
        public static String emptyTip;
        public static String finishText;
        public static String finishedText;
        public static String loadingText;
        public static String networkErrorText;
        public static String networkUnavailableText;
        public static String noDataText;
        public static String noNetworkText;
        public static String packageListHeaderText;
        public static String packageSettingTitle;
        public static String packageTitleText;
        public static String refreshButtonText;
        public static String reloadText;
        public static String sortText;
        public static String sortTip;
        public static String storeTitle;
        public static String textDownload;
        public static String textDownloaded;
        public static String textDownloading;
        public static String textNetworkError;
        public static String textProgress;

        static {
            // Runs once on the first access to DownloadStrings, so the fields are filled even if
            // load() is never called. During ResourceKeys' own static init, the call from load()
            // triggers this block first and then calls fill again with the same language.
            fill("English".equals(SdkConfig.getResourceVersion()));
        }

        /**
         * Each branch sets every field, so a switch replaces all texts of the earlier language.
         */
        static void fill(boolean english) {
            if (english) {
                fillEnglish();
            } else {
                fillChinese();
            }
        }

        /**
         * Several fields share one text (DOWNLOAD, downloadText and textDownload, for example), so
         * changing a wording means changing every field that holds it, here and in fillEnglish.
         */
        private static void fillChinese() {
            DOWNLOAD = "下载";
            DOWNLOADED = "已下载";
            DOWNLOADING = "下载中";
            NO_NETWORK = "网络不可用";
            PROGRESS_RESET = "下载";
            declarationTitle = "服务声明";
            deleteButtonText = "删除";
            deletingPackageText = "正在删除…";
            downloadCompleteText = "下载完成";
            downloadStartText = "开始下载";
            downloadText = "下载";
            downloadedProgressText = "已下载";
            downloadedText = "已下载";
            downloadingProgressText = "下载中";
            downloadingText = "下载中";
            emptyPackageListText = "还没有表情包";
            emptyTip = "暂无内容";
            finishText = "完成";
            finishedText = "完成";
            loadingText = "加载中…";
            networkErrorText = "网络错误";
            networkUnavailableText = "网络不可用";
            noDataText = "暂无数据";
            noNetworkText = "网络不可用";
            packageListHeaderText = "我的表情";
            packageSettingTitle = "我的表情";
            packageTitleText = "表情详情";
            refreshButtonText = "刷新";
            reloadText = "重新加载";
            sortText = "排序";
            sortTip = "拖动调整表情包顺序";
            storeTitle = "表情商店";
            textDownload = "下载";
            textDownloaded = "已下载";
            textDownloading = "下载中";
            textNetworkError = "网络错误";
            textProgress = "下载中";
        }

        /**
         * Must set the same fields as fillChinese; a field left out here would keep the Chinese
         * text after a switch to English.
         */
        private static void fillEnglish() {
            DOWNLOAD = "Download";
            DOWNLOADED = "Downloaded";
            DOWNLOADING = "Downloading";
            NO_NETWORK = "Network unavailable";
            PROGRESS_RESET = "Download";
            declarationTitle = "Service statement";
            deleteButtonText = "Delete";
            deletingPackageText = "Deleting…";
            downloadCompleteText = "Download complete";
            downloadStartText = "Download started";
            downloadText = "Download";
            downloadedProgressText = "Downloaded";
            downloadedText = "Downloaded";
            downloadingProgressText = "Downloading";
            downloadingText = "Downloading";
            emptyPackageListText = "No emoji packages yet";
            emptyTip = "Nothing here";
            finishText = "Done";
            finishedText = "Done";
            loadingText = "Loading…";
            networkErrorText = "Network error";
            networkUnavailableText = "Network unavailable";
            noDataText = "No data";
            noNetworkText = "Network unavailable";
            packageListHeaderText = "My emojis";
            packageSettingTitle = "My emojis";
            packageTitleText = "Package detail";
            refreshButtonText = "Refresh";
            reloadText = "Reload";
            sortText = "Sort";
            sortTip = "Drag to reorder packages";
            storeTitle = "Emoji store";
            textDownload = "Download";
            textDownloaded = "Downloaded";
            textDownloading = "Downloading";
            textNetworkError = "Network error";
            textProgress = "Downloading";
        }
    }
}
