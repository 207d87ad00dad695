/*
 * Shows an investment organisation's profile: seven text fields and an HTML brief, all taken from
 * the m_detail entity of the hosting JRJGDetailActivity. initViews binds the views, sets up the
 * WebView, copies the entity reference and renders it at once, so loadData only switches to the
 * success view. After each page load, the WebViewClient passes script from the imageload.js asset
 * to the page. The page can call openImage through the "imagelistener" bridge to open an image
 * viewer. Any tapped link is handed to an external app instead of loading inside the WebView.
 */
package cn.galvorix.activity.server.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.activity.server.detail.JRJGDetailActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
import cn.galvorix.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 服务-独立投资机构-公司简介
 */
public class GSJJFragment extends BaseFragment {

    private TextView m_tv1;

    private TextView m_tv2;

    private TextView m_tv3;

    private TextView m_tv4;

    private TextView m_tv5;

    private TextView m_tv6;

    private TextView m_tv7;

    private WebView m_webView;

    /**
     * Points at the host activity's m_detail object and is read once in initViews, so a later
     * reassignment of the host field is not picked up here.
     */
    private EntrepreneurInvestOrgListEntity m_detail;

    private JRJGDetailActivity m_activity;


    @Override
    public int getMainLayout() {
        return R.layout.fragment_gsjj;
    }

    @Override
    protected void initVariables() {
        // The cast ties this fragment to JRJGDetailActivity; any other host throws
        // ClassCastException here.
        m_activity = (JRJGDetailActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_tv1 = getViewById(R.id.tv_1);
        m_tv2 = getViewById(R.id.tv_2);
        m_tv3 = getViewById(R.id.tv_3);
        m_tv4 = getViewById(R.id.tv_4);
        m_tv5 = getViewById(R.id.tv_5);
        m_tv6 = getViewById(R.id.tv_6);
        m_tv7 = getViewById(R.id.tv_7);
        m_webView = getViewById(R.id.web_view);
        // The WebView is configured before updateUI loads content, so the client and JavaScript
        // bridge are already in place for that first page.
        initWebView();
        // Needs m_activity from initVariables and a populated m_detail on the host; a null entity
        // makes updateUI throw.
        m_detail = m_activity.m_detail;
        updateUI();
    }

    @Override
    protected void loadData() {
        // Content was already rendered in initViews, so there is nothing to fetch here.
        updateSuccessView();
    }

    private void updateUI() {
        m_tv1.setText(StringUtils.checkEmpty(m_detail.investIndustury));
        m_tv2.setText(StringUtils.checkEmpty(m_detail.investType));
        m_tv3.setText(StringUtils.checkEmpty(m_detail.investMode));
        m_tv4.setText(StringUtils.checkEmpty(m_detail.investScale));
        m_tv5.setText(StringUtils.checkEmpty(m_detail.linkMobile));
        m_tv6.setText(StringUtils.checkEmpty(m_detail.linkEmail));
        m_tv7.setText(StringUtils.checkEmpty(m_detail.linkAddress));

        // Rewrites the brief to fit the screen width: e.g. <img src=x> becomes <img
        // style="max-width:100%;height:auto;" src=x> so images shrink to fit, and every <table
        // gains width="100%".
        String szContentString = StringUtils.checkEmpty(m_detail.expBrief).replace("<img",
                "<img style=\"max-width:100%;height:auto;\"").replace(
                "<table",
                "<table width=\"100%\"");
        szContentString = "<span style=\"line-height:180%;word-break:break-all;\">"
                + szContentString + "</span>";

        // Done after wrapping, so raw line breaks in the text show in HTML, e.g. a\nb becomes
        // a<br/>b.
        szContentString = szContentString.replace("\n",
                "<br/>");
        String CSS_STYLE = "<style>* {font-size:13px;line-height:20px;}p {color:#999999;}</style>";
        // Final page shape: a style block setting 13px text and grey paragraphs, then <p><span
        // ...>brief</span></p>.
        szContentString = CSS_STYLE + "<p>" + szContentString + "</p>";
        // No base URL is given, so the markup is loaded as a standalone document.
        m_webView.loadDataWithBaseURL(null, szContentString, "text/html",
                "utf-8", null);
    }

    /**
     * 初始化构造WebView
     */
    private void initWebView() {
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.addJavascriptInterface(new JavascriptInterface(m_activity), "imagelistener");
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setVerticalScrollbarOverlay(false);
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.setHorizontalScrollbarOverlay(false);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成
                super.onPageFinished(view, url);
                // Runs after every finished page load, so the image script is injected again on
                // each page.
                addImageClickListener();
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true keeps the WebView from navigating; the URL goes to whichever app
                // handles ACTION_VIEW, and if none exists the exception is only logged and the
                // current page stays.
                return true;
            }
        });
    }

    // 注入js函数监听  
    private void addImageClickListener() {
        // 读取assets中的imageload.js并在页面中执行
        String jsStr = getFromAssets("imageload.js");
        // An empty string, from a missing or unreadable asset, skips injection; otherwise the
        // whole asset text is passed to loadUrl as the URL.
        if (!TextUtils.isEmpty(jsStr))
            m_webView.loadUrl(jsStr);
    }

    //从assets 文件夹中获取文件并读取数据  
    @SuppressWarnings("deprecation")
    private String getFromAssets(String fileName) {
        // Lines are joined with no separator, so the asset's line breaks are dropped; any
        // exception while opening or reading gives back an empty string.
        String result = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Bridge object registered under "imagelistener"; page script calls openImage with an image
     * URL string and the tapped index.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Without this annotation the method cannot be called from page script on Android API
         * level 17 and above.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String object, int position) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", object);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            // Slide-in-from-right transition for the viewer; it is applied after startActivity so
            // it affects that launch.
            m_activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

    }
}
