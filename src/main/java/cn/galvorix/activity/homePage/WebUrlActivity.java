/*
 * Shows a web page inside a WebView, with its title and relative URL taken from the launching
 * intent and the page loaded under the Cmd.HttpCYSJUrl prefix. When a page finishes loading, the
 * text of the imageload.js asset is passed to the WebView, and updateSuccessView is called. Page
 * script can call back through the object registered as "imagelistener", whose openImage opens
 * ShowWebImageActivity. Links followed inside the page are handed to an outside app through
 * ACTION_VIEW. The back key steps through WebView history before it closes the screen.
 */
package cn.galvorix.activity.homePage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.Cmd;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WebUrlActivity extends BaseActivity {

    private String m_title, m_url;

    private WebView m_webView;

    @Override
    public int getMainLayout() {
        return R.layout.activity_web_url;
    }

    @Override
    protected void initVariables() {
        // Either extra may be null if the caller did not supply it; the URL is later appended to
        // the base prefix as is.
        m_title = getIntent().getStringExtra("title");
        m_url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_title);

        m_webView = getViewById(R.id.web_view);
        WebSettings webSettings = m_webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Only methods marked with @android.webkit.JavascriptInterface (here openImage) can be
        // called from page script under the name "imagelistener".
        m_webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistener");
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // Sets the starting zoom to 150 percent, which the built-in zoom controls can then change.
        m_webView.setInitialScale(150);
        m_webView.loadUrl(Cmd.HttpCYSJUrl+m_url);
        // 页面中的链接交给系统浏览器打开
        m_webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs on every finished page, so the script is injected again after each
                // navigation.
                addImageClickListener();
                updateSuccessView();

            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself, so the page stays
                // put while an outside app handles the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });

    }

    @Override
    protected void loadData() {

    }

    /**
     * 添加js点击图片后的处理函数
     */
    private void addImageClickListener() {
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            // The asset text goes straight to loadUrl, so it runs as page script only when the
            // asset is written as a javascript: URL.
            m_webView.loadUrl(imageloadJS);
        }

    }

    /**
     * 从assets目录中读取js文件
     * @param fileName
     * @return
     */
    private String getFromAssets(String fileName) {
        // Lines are joined with no line breaks, so the script must not rely on them. Any failure
        // yields an empty string, which addImageClickListener skips.
        String Result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;

        } catch (Exception e) {
            e.printStackTrace();
            Result = "";
        }
        return Result;
    }

    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * js 接口
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String imageUrls, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's page history. Only when there is no earlier page does it
        // close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack()) {  //表示按返回键 时的操作  
            m_webView.goBack(); // 后退
            return true;    //已处理  
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
