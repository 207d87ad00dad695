/*
 * Shows a web page in a WebView, loading the URL from the launching intent, taking the title from
 * the page and showing a share button after each page finishes loading. Page scripts reach two
 * bridge methods through the "mobile" object: one opens a new instance of this screen for a given
 * URL with request code 10, the other posts this screen's URL on the EventBus and closes it. The
 * instance that opened that URL closes with result 10, and its own opener then reloads its
 * original URL.
 */
package cn.galvorix.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainWebActivity extends BaseActivity {

    private WebView m_webView;
    // 文章URL
    private String m_szWebUrl;
    // 标题
    private String m_szTitle;
    //最后跳转的地址
    private String m_szJumbUrl;
    /**
     * Stays false until the first onResume, so the first resume after creation never reloads.
     */
    private boolean m_bResume;
    private boolean m_bShowShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_we_chat_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szTitle);
        m_webView = (WebView) findViewById(R.id.webView);
        setResourceRight1Image(R.mipmap.icon_share);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads only on later resumes, and only when the intent set "resumeUpdate".
        if (getIntent().getBooleanExtra("resumeUpdate", false) && m_bResume) {
            m_webView.loadUrl(m_szWebUrl);
        } else {
            m_bResume = true;
        }
    }

    @Override
    public void action_Right1Image(View v) {
        InitMenuPopWindow();
    }

    @Override
    protected void initVariables() {
        // 文章URL
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");
        // Defaults to true; pages opened through jumpController pass false.
        m_bShowShare = getIntent().getBooleanExtra("showShare", true);

        // A null title becomes "", so setTitle and sharing never receive null.
        if (m_szTitle == null || m_szTitle.length() == 0)
            m_szTitle = "";

        if (StringUtils.isEmpty(m_szWebUrl)) {
            toast("系统异常，请稍候重试！");
            finish();
        }
    }

    @Override
    protected void loadData() {

        // 设置缓存路径
        String appCachePath = CMTool.WEB_DIR;
        // 支持javascript
        m_webView.getSettings().setJavaScriptEnabled(true);

        m_webView.getSettings().setDomStorageEnabled(true);

        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB cache.
        m_webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        m_webView.getSettings().setAppCachePath(appCachePath);

        // 允许访问文件
        m_webView.getSettings().setAllowFileAccess(true);
        // 允许支持缓存
        m_webView.getSettings().setAppCacheEnabled(true);

        // 禁用保存密码
        m_webView.getSettings().setSavePassword(false);
        // 禁用保存表单数据
        m_webView.getSettings().setSaveFormData(false);

        // 支持内置缩放控件
        m_webView.getSettings().setBuiltInZoomControls(true);
        m_webView.getSettings().setSupportZoom(true);
        // 隐藏缩放控件
        m_webView.getSettings().setDisplayZoomControls(false);

        // add support for javascript registe method
        m_webView.addJavascriptInterface(this, "mobile");

        m_webView.getSettings().setUseWideViewPort(true);
        m_webView.getSettings().setLoadWithOverviewMode(true);

        m_webView.setWebViewClient(new WebViewClient() {

            // Every link loads inside this same WebView; returning true means the host has handled
            // the navigation.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                updateSuccessView();

                // The share button appears only after a page finishes, so it cannot show before
                // the first load completes.
                if (m_bShowShare)
                    setShowRight1Image(true);
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //分享要用到的标题
                m_szTitle = title;
                setTitle(title);
            }
        };

        m_webView.setWebChromeClient(wvcc);

        loadWeb();
    }

    @Override
    public void action_LoadAgain() {
        loadWeb();
    }

    /**
     * Used for the first load and for the retry action; the view is made visible before loading.
     */
    private void loadWeb() {
        m_webView.setVisibility(View.VISIBLE);
        m_webView.loadUrl(m_szWebUrl);
    }

    @Override
    public void back(View v) {
        finish();
    }

    /**
     * 检测返回按钮
     */
    @Override
    public void onBtnCancel() {

        // Steps back through the WebView history first and closes the screen only when there is no
        // earlier page.
        if (m_webView.canGoBack())
            m_webView.goBack();
        else {
            finish();
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    /**
     * 分享
     */
    private void InitMenuPopWindow() {
        // Shares the latest page title with the URL from the intent, not the URL of the page now
        // shown.
        CMTool.showShare(m_szTitle, m_szWebUrl, m_szTitle, false, null, null, null, "");
    }

    // 子页面返回时若为本页跳转的地址，则关闭本页并通知上一页刷新
    @Subscribe
    public void onEventMainThread(String Url) {
        // m_szJumbUrl is null until jumpController runs, so before that no event matches.
        if (Url.equals(m_szJumbUrl)) {
            Intent intent = getIntent();
            // Result 10 matches the check in the opener's onActivityResult, which then reloads its
            // page.
            setResult(10, intent);
            finish();
        }
    }

    @JavascriptInterface
    public void jumpController(final String text) {
        // Bridge calls come from a WebView thread, so starting the activity must move to the main
        // thread.
        runOnUiThread(new Runnable() {  // 切换到主线程执行
            @Override
            public void run() {
                Intent intent = new Intent(MainWebActivity.this, MainWebActivity.class);
                // Kept so that the child's later onBack event, which carries this URL, closes this
                // screen too.
                m_szJumbUrl = text;
                intent.putExtra("weburl", text);
                intent.putExtra("showShare", false);
                jumpActivity(intent, 10);
            }
        });
    }


    @JavascriptInterface
    public void onBack(final String text) {
        runOnUiThread(new Runnable() {  // 切换到主线程执行
            @Override
            public void run() {
                // Parents compare this URL with the address they opened, so only the page that
                // opened this one reacts.
                EventBus.getDefault().post(m_szWebUrl);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the URL from the intent, not the page the user had navigated to.
        if (requestCode == 10 && resultCode == 10) {
            m_webView.loadUrl(m_szWebUrl);
        }
    }
}
