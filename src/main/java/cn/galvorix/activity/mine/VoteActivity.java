/*
 * Hosts a WebView that opens the weburl extra or, when that is missing or empty, a questionnaire
 * list addressed by the current session ID. The title extra names the screen and falls back to a
 * default, and one specific title also turns on zoom and fit-to-screen layout. Navigation stays
 * inside the WebView except for download links. onBtnCancel walks back through page history before
 * closing, while back closes at once.
 */
package cn.galvorix.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

public class VoteActivity extends BaseActivity {
    private WebView m_webView;

    private String m_szWebUrl, m_szTitle;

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
        // Relies on initVariables having already set m_szTitle, which is never null or empty after
        // that method runs.
        setTitle(m_szTitle);

        m_webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initVariables() {
        m_szWebUrl = getIntent().getStringExtra("weburl");
        m_szTitle = getIntent().getStringExtra("title");
        if (m_szTitle == null || m_szTitle.length() == 0) {
            m_szTitle = "问卷调查";
        }
    }

    @Override
    protected void loadData() {
        // The title doubles as a switch: only this exact title gets the zoom and overview
        // settings.
        if ("项目详细信息".equals(m_szTitle)) {
            m_webView.getSettings().setSupportZoom(true);//支持缩放
            m_webView.getSettings().setBuiltInZoomControls(true);
            m_webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
            m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 排版适应屏幕
            m_webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        }
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing DownLoadFile.aspx goes to an external app via ACTION_VIEW,
                // and every other URL is loaded in this WebView; returning true stops the WebView
                // from also handling it itself.
                if (url.contains("DownLoadFile.aspx")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    startActivity(intent);    //启动系统浏览器加载该url
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, including later link navigations, so the success
                // view is set again on each one.
                super.onPageFinished(view, url);

                // loading view
                updateSuccessView();
            }
        });
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebChromeClient(new WebChromeClient());

        if (m_szWebUrl != null && m_szWebUrl.length() > 0) {
            m_webView.loadUrl(m_szWebUrl);
        } else {
            MyApplication application = (MyApplication) getApplication();
            String szSessionId = MyApplication.m_szSessionId;
            String szUrl = "http://portal.example:50001/imclient/innerui/questionList.aspx";
            // The session ID is appended as the ssid query parameter, giving the questionnaire
            // address followed by ?ssid= and the ID.
            m_webView.loadUrl(String.format("%s?ssid=%s", szUrl, szSessionId));
        }
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onBtnCancel() {
        if (m_webView.canGoBack()) {
            m_webView.goBack();
        } else {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
