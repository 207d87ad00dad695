/*
 * Shows a base news article. loadData fetches it by the "base_Id" extra; on success updateUI fills
 * the title, time, view count and source, and loads the body HTML into the WebView. On failure it
 * shows the error view. The body is rewritten so images and tables fit the screen width, and line
 * breaks become HTML breaks. The WebView runs JavaScript, injects an image-click script from
 * assets after each page, opens tapped images through the "imagelistener" bridge, and sends links
 * to outside apps.
 */
package cn.galvorix.activity.server.detail;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ArticleDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import retrofit2.Call;

public class JDDTDetailActivity extends BaseActivity {
    private TextView m_tvSource;
    private TextView m_tvViewCount;
    private TextView m_tvTime;
    private TextView m_tvTitle;
    private WebView m_webView;

    /**
     * This activity, used as the context for the bridge and for the image Intent.
     */
    private Context m_context;
    /**
     * Article id read from the "base_Id" extra; it is the only key the fetch sends.
     */
    private String m_baseId;
    private ArticleDetail m_detail;

    @Override
    public int getMainLayout() {
        return R.layout.activity_jddtdetail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_baseId = getIntent().getStringExtra("base_Id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("基地动态详情");
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        TextView textContent = (TextView) findViewById(R.id.text_content);
        m_webView = (WebView) findViewById(R.id.web_view);
        m_tvSource = (TextView) findViewById(R.id.tv_source);
        m_tvViewCount = (TextView) findViewById(R.id.tv_viewcount);
        m_tvTime = (TextView) findViewById(R.id.tv_time);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        // Sets up JavaScript, the bridge and the client before loadData can put content into the
        // WebView.
        initWebView();
    }

    @Override
    protected void loadData() {
        FetDetail();
    }

    private void FetDetail() {
        Call<ArticleDetail> call = UtilHttpRequest.getIResource().FetchArticleDetail(m_baseId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                // m_detail is set first because updateUI reads it; the success view follows once
                // the views are filled.
                m_detail = (ArticleDetail) result;
                updateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateErrorView();
            }
        });
    }

    private void updateUI() {
        m_tvTitle.setText(StringUtils.checkEmpty(m_detail.getTitle()));
        m_tvTime.setText(String.format("发布时间: %s", CMTool.getTimeFormated(m_detail.getBase_CreateTime())));
        // %d needs an integer count; a value of 12 reads as the label followed by "12次".
        m_tvViewCount.setText(String.format("浏览次数: %d次", m_detail.getViews()));
        m_tvSource.setText(m_detail.getSourceName());

        // Each opening img or table tag gets a width rule. For example, "<img src=x>" becomes an
        // img tag with max-width:100% and height:auto ahead of src, so large pictures shrink to
        // the WebView width.
        String szContentString = StringUtils.checkEmpty(m_detail.getContents()).trim()
                .replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                .replace("<table", "<table width=\"100%\"");
        // The span sets line spacing and lets long words break. The newline swap then runs on the
        // whole string, so "a\nb" becomes the span around "a<br/>b".
        szContentString = ("<span style=\"line-height:180%;word-break:break-all;\">"
                + szContentString + "</span>").replace("\n", "<br/>");

        m_webView.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        // Sets the default font size right after the load call.
        m_webView.getSettings().setDefaultFontSize(16);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {

        m_webView.getSettings().setJavaScriptEnabled(true); // 支持js
        // 添加js交互接口类，并起别名 imagelistener
        m_webView.addJavascriptInterface(new JavascriptInterface(m_context), "imagelistener");
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setVerticalScrollbarOverlay(false);
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.setHorizontalScrollbarOverlay(false);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // html加载完成之后，添加监听图片的点击js函数
                addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link the page tries to open is handed to another app, so the article page
                // itself stays in place.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;// false: WEBVIEW 加载 ； true:外部应用加载
            }
        });
    }

    /**
     * js通信接口
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击图片回调方法
         * 必须添加注解,否则无法响应
         *
         * @param img_arr 图片总地址
         * @param position     点击图片的位置
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img_arr, int position) {
            // Passes the raw image list string and the tapped index to ShowWebImageActivity, then
            // slides it in from the right.
            Intent intent = new Intent();
            intent.putExtra("image_urls", img_arr);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            JDDTDetailActivity.this.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }

    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListener() {
        // 从assets读取图片点击监听脚本并注入页面
        String js = getFromAssets("imageload.js");
        // Injection is skipped when the asset read gave an empty string.
        if (!TextUtils.isEmpty(js)) {
            m_webView.loadUrl(js);
        }
    }

    /**
     * Reads the asset line by line and joins the lines without newlines. Any exception is logged
     * and an empty string is returned.
     */
    private String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
