/*
 * Central singleton of the emoji SDK. It holds the application context, the registered keyboard,
 * edit view and send button, the message parser, the send listener, the unicode emoji provider and
 * a shared pool of ten threads. Setup runs through initConfig or setThirdPartyInitConfig, which
 * configure SdkConfig and then call initSdk to prepare storage, components and tracking. load
 * should follow, to refresh keywords and install the default parser. Views are held by weak
 * references, popups run on fresh threads, and destroy releases the keyboard, listener, provider
 * and bitmap caches.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventTracker;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.setup.ComponentInitializer;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.image.ImageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.task.BQMMPopupViewTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.UnicodeEmojiUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.DownloadStatusReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiFetcher;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.MessageParser;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.bqmmplugin.rc.sop.api.keyword.KeywordPackageRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BQMM {

    /**
     * 语言环境变量
     */
    public static class LANGUAGE_CONSTANTS {
        public static final String CH = "Chinese";
        public static final String EN = "English";
    }

    /**
     * 地区环境变量
     */
    public static class REGION_CONSTANTS {
        public static final String CHINA = "+86";
        public static final String OTHERS = "-1";
    }

    /**
     * Static, so it is shared by the whole process. It is set through setIsManualClearBQMMEditView
     * and read through isManualClearBQMMEditView, and nothing else in this class acts on it.
     */
    private static boolean manualClearEditView = false;

    public static boolean isManualClearBQMMEditView() {
        return manualClearEditView;
    }

    /**
     * getmQuickEmojis hands out this same map, so callers fill and read it directly. It starts
     * empty, and nothing in this class adds to it.
     */
    private Map<String, Emoji> quickEmojis = new HashMap<>();
    // 全局上下文变量
    Context applicationContext;

    /**
     * Created lazily in getInstance, together with commonThreadPool.
     */
    private static BQMM instance = null;
    private static ExecutorService commonThreadPool = null;

    /**
     * 全局唯一的 BQMM 实例。
     *
     * @return 实例
     */
    public synchronized static BQMM getInstance() {
        // getInstance is synchronized, so concurrent first calls build only one instance and one
        // pool. The fixed pool of ten threads is created only here.
        if (instance == null) {
            instance = new BQMM();
            commonThreadPool = Executors.newFixedThreadPool(10);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run, which any caller holding an instance has already
     * done.
     */
    public ExecutorService getCommonThreadPool() {
        return commonThreadPool;
    }


    /**
     * 用BQMMKey的AppId, AppSecret进行初始化。
     *
     * @param context   应用上下文
     * @param appId     申请的AppId
     * @param appSecret 申请的AppSecret
     */
    public void initConfig(Context context, String appId, String appSecret) {
        // Delegates with an empty uid, so the access token is set to the empty string.
        initConfig(context, appId, appSecret, "");
    }

    /**
     *  获取上下文
     */
    public Context getApplicationContext(){
        // Null until one of the init methods has run.
        if(applicationContext != null){
            return applicationContext;
        }else{
            return null;
        }
    }
    @SuppressLint("NewApi")
    public void initConfig(Context context, String appId, String appSecret, String uid) {
        // Keeps the application context rather than the passed one, so an Activity passed in is
        // not held by the singleton.
        applicationContext = context.getApplicationContext();
        SdkConfig.initClient(appId, appSecret);
        SdkConfig.setAccessToken(uid);
        // A true result makes this method send a package-change broadcast asking to re-query
        // recommendations and preload. The broadcast goes out before initSdk runs and relies on
        // applicationContext, which was set just above.
        boolean appChanged = DownloadStatusReporter.getInstance().expireRecommendsIfAppChanged(appId);

        if (appChanged) {
            sendPackageChangeBroadcast("packagechange_action_queryrecommendandpreload");
        }
        // initSdk receives the caller's context here, whereas setThirdPartyInitConfig passes the
        // application context.
        initSdk(context);

    }

    /**
     * Shared setup for both init paths. It overwrites the device id, platform and app token,
     * resets package download state and keyword emojis, and initialises EmojiDao, components and
     * event tracking, so calling an init method again repeats all of it.
     */
    private void initSdk(Context context) {
        SdkConfig.setDeviceId(NetworkUtils.getDeviceId(context));
        SdkConfig.setPlatform(NetworkUtils.getPlatform());

        SdkConfig.setAppToken("sdk");
        DownloadStatusReporter.getInstance().clearPackageDownstate();
        EmojiDao.init(context);
        ComponentInitializer.init(context);
        EventTracker.init();
        // Stores 8dp converted to pixels for the current display density.
        BQMMConstant.FacePagePointSize = DensityUtils.dip2px(8f);
        DownloadStatusReporter.getInstance().clearKeywordEmojis();

    }

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Needs applicationContext from an init call. Each call posts a local "notification_package"
     * broadcast that carries the given action under "packagechange_action".
     */
    private void sendPackageChangeBroadcast(String action) {
        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext);
        Intent mIntent = new Intent("notification_package");
        mIntent.putExtra("notification_package", "1");
        mIntent.putExtra("packagechange_action", action);
        localBroadcastManager.sendBroadcast(mIntent);
    }

    /**
     * 第三方初始化调用 初始化 BQMM
     *
     * @param context     上下文
     * @param platformId  第三方平台ID
     * @param platformKey 第三方平台Key
     */
    public void setThirdPartyInitConfig(Context context, String platformId, String platformKey) {
        // Unlike initConfig, this guest-client path sets no access token and does not check for an
        // app change, so no package-change broadcast is sent.
        applicationContext = context.getApplicationContext();
        SdkConfig.initGuestClient(platformId, platformKey);
        initSdk(applicationContext);
    }

    /**
     * 设置区域
     *
     * @param region 地区
     */
    public void setRegion(String region) {
        // The region string is stored through SdkConfig.setUserId. REGION_CONSTANTS holds two
        // predefined values.
        SdkConfig.setUserId(region);

    }

    /**
     * 设置语言
     *
     * @param language 设置语言
     */
    public void setLanguage(String language) {

        // The language is stored through SdkConfig.setResourceVersion, then the add-preset-package
        // action is broadcast. applicationContext must already be set by an init call.
        SdkConfig.setResourceVersion(language);

        sendPackageChangeBroadcast("packagechange_action_add_presetemojipackage");
    }

    /**
     * 设计自定义emoji编码 一般不建议设置
     *
     * @param nInt int数组
     */
    public void setDefaultEmojiSet(int nInt[]) {
        // Replaces the code points that UnicodeEmojiUtils works from.
        UnicodeEmojiUtils.setCodePoints(nInt);
    }

    /**
     * 设置当前用户的ID
     */
    public void setAppUserID(String appUserID) {
        // Uses the same slot as the uid argument of initConfig, since both go through
        // SdkConfig.setAccessToken.
        SdkConfig.setAccessToken(appUserID);
    }

    /**
     * @param bflag 是否是IM
     * @deprecated
     */
    @Deprecated
    public void setBQMMEditType(boolean bflag) {
        // Same effect as setBQMMSDKMode, and as setMode with "bqmm_im" or "bqmm_cm".
        if (bflag) {
            BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        } else {
            BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
        }
    }


    /**
     * @param flag  是否是IM
     * @deprecated
     */
    @Deprecated
    public void setBQMMSDKMode(boolean flag) {
        if (flag) { //if flag is true,mode = bqmm_im
            BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        } else { //else. mode = bqmm_cm.
            BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";
        }
    }

    /**
     * 设置当前的模式
     *
     * @param mode bqmm_im（IM对应模式，支持所有功能)/bqmm_cm (针对直播、聊天室对应模式)
     */
    public void setMode(String mode) {
        // Any string is stored unchecked. The Javadoc names "bqmm_im" and "bqmm_cm" as the
        // expected values.
        BQMMConstant.BQMM_EDITTYPE = mode;
    }

    /**
     * 加载
     * 自动进行关键字的请求
     */
    public void load() {
        // Keywords are fetched only when the stored expiry has passed. A default MessageParser is
        // then installed unless one was already set, so getMessageParser stops creating a new
        // parser on each call.
        checkAndFetchKeywords();
        if (messageParser == null) {
            messageParser = new MessageParser();//默认MessageParser
        }
    }

    /**
     * 设置是否是人工进行编辑框的文本清除 
     * @param flag 布尔值
     */
    public void setIsManualClearBQMMEditView(boolean flag) {
        manualClearEditView = flag;
    }

    /**
     * 清空编辑框
     */
    public void clearBQMMEditView() {
        // Requires a registered edit view that has not been collected, because getEditView returns
        // null otherwise. The text is cleared before the view's emoji list is emptied.
        getEditView().setText("");
        getEditView().getmEmojilist().clear();
    }

    /**
     * 销毁资源，建议在应用被回收时调用
     * 本方法已删除，请使用 {@link #destroy()}
     */
    @Deprecated
    public void destory() {
        destroy();
    }

    /**
     * 销毁资源，建议在应用被回收时调用
     */
    public void destroy() {
        // Only the keyboard, listener, unicode provider and bitmap caches are released. The edit
        // view, send button, parser and package id stay registered.
        BQMMKeyboard keyboard = getKeyboard();
        if (keyboard != null) {
            keyboard.destory();
        }

        bqmmSendMsgListener = null;
        unicodeEmojiProvider = null;
        BQMMBitmapCache.getInstance().clearCaches();
    }

    /**
     * 关键字请求
     */
    private void checkAndFetchKeywords() {
        // Example: with a stored expiry of 1000 and a current time of 2000, a fetch starts. Until
        // a successful response stores a later expiry, every load() call starts another fetch.
        if (DownloadStatusReporter.getInstance().getKeywordExpireTime() < System.currentTimeMillis()) {
            String lastLoadTime = DownloadStatusReporter.getInstance().getKeywordLastLoadTime();
            // First fetch: "0" is both stored and sent. Later fetches send the start time of the
            // last successful fetch, which EmojiKeywordCallback stores once that fetch succeeds.
            if (lastLoadTime == null) {
                lastLoadTime = "0";
                DownloadStatusReporter.getInstance().setKeywordLastLoadTime(lastLoadTime);
            }
            KeywordPackageRequest keywordListRequest
                    = new KeywordPackageRequest();
            keywordListRequest.loadKeywordPackage(lastLoadTime, new EmojiKeywordCallback(this, String.valueOf(System.currentTimeMillis())));
        }
    }

    /**
     * 解析消息
     */
    @SuppressLint("NewApi")
    public List<Object> parseMsg(String msgStr) {
        List<Object> clist;

        // An empty string yields null rather than an empty list, and a null msgStr throws
        // NullPointerException. Parsing matches against every emoji EmojiDao holds, through
        // getMessageParser.
        if (msgStr.isEmpty()) {
            clist = null;
        } else {
            List<Emoji> emojis = EmojiDao.getInstance().getAllEmojis();
            clist = this.getMessageParser().parse(msgStr, emojis);
        }

        return clist;
    }

    /**
     * 弹出表情弹窗
     *
     * @param task 表情弹窗任务对象
     */
    public void startEmojiPopupView(BQMMPopupViewTask task) {
        // Each call starts a new thread of its own instead of using commonThreadPool.
        Thread shortcutPopupThread = new Thread(task);
        shortcutPopupThread.start();
    }

    /**
     * 弹出表情详情页
     *
     * @param activity 上下文
     * @param emojiCode 表情编码
     */
    public void startOpenEmojiDetail(Context activity,String emojiCode) {

        // The emoji code reaches EmojiDetail in the extras under "Emoji_Detail_Code".
        Intent intent = new Intent(activity, EmojiDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("Emoji_Detail_Code", emojiCode);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * 关闭表情弹窗
     * @deprecated
     */
    @Deprecated
    public void dismissShortcutPopupWindow(Context context) {
        dismissShortcutPopupWindow();
    }

    /**
     * 关闭表情弹窗
     */
    public void dismissShortcutPopupWindow() {
        // Obtains a task from BQMMPopupViewTask.create() and asks it to dismiss the shortcut
        // popup. The deprecated overload's Context parameter is not used.
        BQMMPopupViewTask task = BQMMPopupViewTask.create();
        task.dismissShortcutPopWindow();
    }

    /**
     * 打开表情弹窗
     *
     * @deprecated
     */
    @Deprecated
    public void startShortcutPopupWindow(Context context, String emojiText, View anchor) {
        startShortcutPopupWindow(emojiText, anchor);
    }

    /**
     * 打开表情弹窗
     *
     * @param emojiText 文本
     * @param anchor 锚点
     */
    public void startShortcutPopupWindow(String emojiText, View anchor) {

        // The text and anchor are set before the task starts on its own thread. The offset variant
        // below differs only in passing offx and offy to setPopupViewAnchor.
        BQMMPopupViewTask task = BQMMPopupViewTask.create();
        task.setEmojiEmoText(emojiText);
        task.setPopupViewAnchor(anchor);

        Thread t = new Thread(task);
        t.start();
    }

    /**
     * 打开表情弹窗
     *
     * @deprecated
     */
    @Deprecated
    public void startShortcutPopupWindowByoffset(Context context, String emojiText, View anchor, int offx, int offy
    ) {
        startShortcutPopupWindowByoffset(emojiText, anchor, offx, offy);
    }

    /**
     * 打开表情弹窗
     *
     * @param emojiText 文本
     * @param anchor 锚点
     * @param offx x轴偏移量
     * @param offy y轴偏移量
     */
    public void startShortcutPopupWindowByoffset(String emojiText, View anchor, int offx, int offy) {

        BQMMPopupViewTask task = BQMMPopupViewTask.create();
        task.setEmojiEmoText(emojiText);
        task.setPopupViewAnchor(anchor, offx, offy);

        Thread t = new Thread(task);
        t.start();
    }

    /**
     * 获取表情Bitmap
     *
     * @deprecated
     */
    @Deprecated
    public void fetchEmojisByCodeList(Context context,
                                      List<String> codelist,
                                      final IFetchEmojisByCodeListCallback listener) {

        fetchEmojisByCodeList(codelist, listener);
    }

    /**
     * 获取表情Bitmap
     *
     * @param codelist 编码list
     * @param listener 获取表情后的回调
     */
    public void fetchEmojisByCodeList(List<String> codelist, final IFetchEmojisByCodeListCallback listener) {
        // The Context-taking, big and small variants all land here, so emoji size is not
        // distinguished at this level.
        EmojiFetcher.fetchEmojis(codelist, listener);
    }

    @Deprecated
    public void fetchBigEmojiByCodeList(Context context,
                                        List<String> codelist,
                                        final IFetchEmojisByCodeListCallback listener) {

        fetchEmojisByCodeList(codelist, listener);
    }

    @Deprecated
    public void fetchSmallEmojiByCodeList(Context context,
                                          List<String> codelist,
                                          final IFetchEmojisByCodeListCallback listener) {

        fetchEmojisByCodeList(codelist, listener);
    }

    /**
     * 清除表情图缓存
     */
    public void clearCache() {
        // Clears the image cache, then removes the emojis EmojiDao lists as outside packages:
        // first their files, then their database rows.
        ImageManager.clearCache();

        List<Emoji> outsideEmojis = EmojiDao.getInstance().findEmojisOutsidePackages();
        for (Emoji emotion : outsideEmojis) {
            File mFile = new File(emotion.getPathofImage());
            // The thumbnail is deleted only when the main image file exists. Delete results are
            // not checked, so rows are removed even if a file remains.
            if (mFile.exists()) {
                File mFilethub = new File(emotion.getPathofThumb());
                if (mFilethub.delete()) {
                }
            }

            if (mFile.exists()) {
                if (mFile.delete()) {
                }
            }
        }
        EmojiDao.getInstance().deleteObjects(outsideEmojis);
    }

    /**
     * 获取当前的 SDK 版本号
     *
     * @return SDK 版本号
     */
    public String getVersion() {
        return "1.7.5";
    }

    /**
     * Weak, so registering a keyboard does not keep it alive, and getKeyboard returns null once it
     * is collected.
     */
    private WeakReference<BQMMKeyboard> keyboardRef;

    /**
     * 获取键盘
     */
    public BQMMKeyboard getKeyboard() {
        if (keyboardRef != null) {
            return keyboardRef.get();
        } else {
            return null;
        }
    }

    /**
     * 设置键盘
     */
    public void setKeyboard(BQMMKeyboard keyboard) {
        // A previously registered keyboard that is still alive is destroyed before being replaced,
        // so passing null destroys and unregisters it.
        BQMMKeyboard oldKeyboard = getKeyboard();
        if (oldKeyboard != null) {
            oldKeyboard.destory();
        }
        if (keyboard != null) {
            keyboardRef = new WeakReference<>(keyboard);
        } else {
            keyboardRef = null;
        }
    }

    private WeakReference<BQMMEditView> editViewRef;

    /**
     * 获取编辑框
     */
    public BQMMEditView getEditView() {

        if (editViewRef != null) {
            return editViewRef.get();
        } else {
            return null;
        }
    }

    /**
     * 设置编辑框
     */
    @SuppressLint("NewApi")
    public void setEditView(BQMMEditView editView) {
        if (editView != null) {
            editViewRef = new WeakReference<>(editView);
            // A new layout listener is attached on every call with a non-null view.
            editView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The weak reference serves only as a liveness check. The measurements use the
                    // editView captured from the method parameter.
                    BQMMEditView editview = BQMM.this.getEditView();
                    if (editview != null) {
                        int[] location = new int[2];
                        editView.getLocationOnScreen(location);
                        int y = location[1];

                        // 编辑框底部距屏幕底部不足40像素时，关闭快捷表情弹窗
                        if (DensityUtils.getScreenH(applicationContext) - y - editView.getMeasuredHeight() < 40) {
                            // Example: a screen height of 1920, a view top at 1800 and a view
                            // height of 100 leave 20 pixels below the view. That is under 40, so
                            // the popup is dismissed.
                            BQMM.getInstance().dismissShortcutPopupWindow(editview.getContext());
                        }
                    }

                }
            });
        } else {
            editViewRef = null;
        }
    }

    private WeakReference<BQMMSendButton> sendButtonRef;

    /**
     * 获取发送按钮
     */
    public BQMMSendButton getSendButton() {
        if (sendButtonRef != null) {
            return sendButtonRef.get();
        } else {
            return null;
        }
    }

    /**
     * 设置发送按钮
     */
    public void setSendButton(BQMMSendButton sendButton) {
        if (sendButton != null) {
            sendButtonRef = new WeakReference<>(sendButton);
        } else {
            sendButtonRef = null;
        }
    }

    /**
     * Null until setMessageParser or load sets it.
     */
    private IMessageParser messageParser;
    private IBqmmSendMessageListener bqmmSendMsgListener;
    private IBQMMUnicodeEmojiProvider unicodeEmojiProvider;
    private String packageId;

    /**
     * 设置消息解析器
     */
    public void setMessageParser(IMessageParser parser) {
        this.messageParser = parser;
    }

    /**
     * 获取消息解析器
     */
    public IMessageParser getMessageParser() {
        // With no parser set, a fresh MessageParser is returned on every call and is not stored.
        return messageParser == null ? new MessageParser() : messageParser;
    }

    /**
     * 设置消息监听
     */
    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        this.bqmmSendMsgListener = listener;
    }

    /**
     * 获取消息监听
     */
    public IBqmmSendMessageListener getBqmmSendMsgListener() {
        return bqmmSendMsgListener;
    }

    /**
     * 设置emojiProvider
     */
    public void setUnicodeEmojiProvider(IBQMMUnicodeEmojiProvider provider) {
        this.unicodeEmojiProvider = provider;
    }

    /**
     * 获取emojiProvider
     */
    public IBQMMUnicodeEmojiProvider getUnicodeEmojiProvider() {
        return this.unicodeEmojiProvider;
    }

    /**
     * 获取快捷表情
     */
    public Map<String, Emoji> getmQuickEmojis() {
        // Returns the live map, not a copy.
        return quickEmojis;
    }

    /**
     * 设置packageID
     */
    public void setPackageId(String id) {
        this.packageId = id;
    }

    /**
     * 获取packageID
     */
    public String getPackageId() {
        return this.packageId;
    }
}
