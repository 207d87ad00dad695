/*
 * Shows the details of one crowdsourcing service record, identified by the "base_Id" intent extra,
 * and lets the user bookmark it or contact its creator. The BaseActivity hooks read the id, bind
 * the views and set up the WebView, then fetch the record. When the fetch succeeds, updateUI fills
 * the text rows, renders the record's HTML brief in the WebView and sets the bookmark state. The
 * bookmark toggle uses m_bIsCollection to choose between the add and delete requests. After each
 * page load, script from assets lets tapped images call openImage, which opens
 * ShowWebImageActivity.
 */
package cn.galvorix.activity.server.detail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.SourcingDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import retrofit2.Call;

public class ZBFWDetailActivity extends BaseActivity implements View.OnClickListener{

    private Context m_context;

    private MyApplication m_myApplication;
    /* Weight */
    private LinearLayout m_lLBottom;

    private LinearLayout m_lLOnLineAsk;

    private LinearLayout m_lLRemainingDays;

    private LinearLayout m_lLStore;

    private ImageView m_ivStore;

    private WebView m_webView;

    private TextView m_tvWebTitle,
            m_tv5,
            m_tv4,
            m_tv3,
            m_tv2,
            m_tv1,
            m_tvStore,
            m_tvTitle;
    /* Data */

    private String m_baseId;

    /**
     * Starts false, is set from the fetched detail, and is then flipped only by successful
     * bookmark responses; store() reads it to decide between adding and deleting.
     */
    private boolean m_bIsCollection;

    /**
     * Stays null until the fetch succeeds; msg() checks it so a tap before loading does nothing.
     */
    private SourcingDetail m_detail;


    @Override
    public int getMainLayout() {
        return R.layout.activity_zbfwdetail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_myApplication = (MyApplication) getApplication();
        // The same id is used for the detail fetch and both bookmark requests; getStringExtra
        // gives null when the extra is absent.
        m_baseId = getIntent().getStringExtra("base_Id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("众包服务详情");

        m_lLBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        m_lLOnLineAsk = (LinearLayout) findViewById(R.id.ll_online_ask);
        m_lLRemainingDays = (LinearLayout) findViewById(R.id.ll_remaining_days);
        m_lLStore = (LinearLayout) findViewById(R.id.ll_store);
        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_webView = (WebView) findViewById(R.id.web_view);
        m_tvWebTitle = (TextView) findViewById(R.id.tv_web_title);
        m_tv5 = (TextView) findViewById(R.id.tv_5);
        m_tv4 = (TextView) findViewById(R.id.tv_4);
        m_tv3 = (TextView) findViewById(R.id.tv_3);
        m_tv2 = (TextView) findViewById(R.id.tv_2);
        m_tv1 = (TextView) findViewById(R.id.tv_1);
        m_tvStore = (TextView) findViewById(R.id.tv_store);
        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        // Both bottom actions are routed through this activity's onClick, which dispatches on the
        // view id.
        m_lLStore.setOnClickListener(this);
        m_lLOnLineAsk.setOnClickListener(this);

        // Configured here, before loadData, so the client and the JS bridge are already attached
        // when updateUI loads the HTML.
        initWebView();
    }

    @Override
    protected void loadData() {
        FetDetail();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_store:
                store();
                break;
            case R.id.ll_online_ask:
                msg();
                break;
        }
    }

    /**
     * 发起收藏
     */
    private void store() {
        // Guests are sent to the login screen and no bookmark request is made.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
            return;
        }
        if (m_bIsCollection) {
            DeleteFavorite();
        } else {
            AddFavorite();
        }
    }

    /**
     * 发起对话
     **/
    private void msg() {
        if (!m_myApplication.IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else if (m_detail != null) {
            CMTool.jumpContact(this, m_detail.getId_Creator());
        }
    }

    /**
     * 获取详情
     **/
    private void FetDetail() {
        // The session id goes with the request so the server can report whether this user has
        // already bookmarked the record.
        Call<SourcingDetail> call = UtilHttpRequest.getIResource().FetchSourcing(m_baseId, MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                m_detail = (SourcingDetail) object;
                updateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateErrorView();
            }
        });
    }

    /**
     * 更新UI
     **/
    private void updateUI() {
        m_tvTitle.setText(StringUtils.checkEmpty(m_detail.getBase_Name()));
        m_tv1.setText(StringUtils.checkEmpty(m_detail.getIndustryType()));
        // Appends the months unit to the raw value, e.g. "3" becomes "3个月"; an empty value shows
        // "0个月".
        m_tv2.setText(StringUtils.isEmpty(m_detail.getDeliveryCycle()) ? "0个月" : m_detail.getDeliveryCycle() + "个月");
        m_tv3.setText(StringUtils.checkEmpty(m_detail.getStatus()));
        // Only the status string 可参与 shows the remaining-days row, filled from CMTool.getDays on
        // the end time; every other status hides it.
        switch (m_detail.getStatus()) {
            case "可参与":
                m_lLRemainingDays.setVisibility(View.VISIBLE);
                m_tv5.setText(CMTool.getDays(m_detail.getEndTime()) + "天");
                break;
            default:
                m_lLRemainingDays.setVisibility(View.GONE);
                break;
        }
        m_tv4.setText("¥"+m_detail.getBudgetAmount());
        m_tvWebTitle.setText("需求详情");

        // Only an isCollection value of 1 counts as bookmarked; any other number leaves the toggle
        // off.
        m_bIsCollection = m_detail.getIsCollection() == 1;
        String webStr = m_detail.getBrief();
        // Injects a style right after each "<img" so images shrink to the view width, e.g. "<img
        // src=a>" becomes "<img style=\"max-width:100%;height:auto;\" src=a>".
        webStr = webStr.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        webStr = webStr.replace("<table", "<table width=\"100%\"");
        webStr = "<span style=\"line-height:180%;word-break:break-all;\">" + webStr + "</span>";
        // Runs after wrapping, so plain-text newlines anywhere in the brief become HTML line
        // breaks.
        webStr = webStr.replace("\n", "<br/>");
        // Gives every element 13px text with 20px line height and colors paragraphs grey; the
        // whole brief is wrapped in a single paragraph below.
        String CSS_STYLE =
                "<style>" +
                        "* {" +
                        "font-size:13px;" +
                        "line-height:20px;" +
                        "}" +
                        "p {color:#999999;}" +
                        "</style>";
        m_webView.loadDataWithBaseURL(null, CSS_STYLE + "<p>" + webStr + "</p>", "text/html", "utf-8", null);
        // Called last because m_bIsCollection was only just set from the detail.
        updateFavorite();
    }

    /**
     * 发起收藏
     */
    private void AddFavorite() {
        if (!m_myApplication.IsLogin()) {
            jumpActivity(new Intent(m_context,LoginActvity.class));
        } else {
            // The record type string is sent with the id; deleting needs only the id.
            Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(m_baseId, "众包服务", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (null != mapResult) {
                        String ret = mapResult.get("ret");
                        // Both "ok" and "exist" mean the record is now bookmarked; any other reply
                        // leaves the state and icon unchanged.
                        if (ret.equals("ok")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (ret.equals("exist")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                // A failed request is ignored, so the toggle keeps its previous state.
                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    /**
     * 取消收藏
     */
    private void DeleteFavorite() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context,LoginActvity.class));
            return;
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(m_baseId, MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (null != mapResult) {
                        String ret = mapResult.get("ret");
                        // Only "ok" clears the bookmark flag; other replies leave it set.
                        if (ret.equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    /**
     * 收藏响应
     **/
    public void updateFavorite() {
        // Syncs the icon and label with m_bIsCollection; callers must set the flag first.
        if (m_bIsCollection) {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // JavaScript must be on for the injected image script to run and to reach the bridge
        // registered as "imagelistener".
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.addJavascriptInterface(new JavascriptInterface(m_context), "imagelistener");
        m_webView.setVerticalScrollBarEnabled(false); //垂直不显示
        m_webView.setVerticalScrollbarOverlay(false); //设置不需要覆盖
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.setHorizontalScrollbarOverlay(false);

        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, so the image hooks are added again each time content
                // is reloaded.
                super.onPageFinished(view, url);
                //页面加载完毕注入js代码
                addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tap is handed to an external ACTION_VIEW handler; returning true
                // stops the WebView from navigating itself.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                return true;
            }
        });
    }

    /**
     * 向webview中注入JS代码
     */
    private void addImageClickListener() {
        //这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        String js = getFromAssets("imageload.js");
        // An empty string means the asset was missing or unreadable, and injection is then
        // skipped.
        if (!TextUtils.isEmpty(js)) {
            //WebView加载web资源
            m_webView.loadUrl(js);
        }
    }

    /**
     * 读取javascript的js文件
     */
    private String getFromAssets(String fileName) {
        // readline
        String result = "";
        // Lines are joined with no separator, so the script text loses its line breaks.
        try {
            InputStreamReader in;
            in = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(in);
            String line;
            while ((line = bufReader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so any partly read text is discarded and the caller gets an empty string on
            // any failure.
            result = "";
        }
        return result;
    }

    /**
     * An inner (non-static) class, so openImage can call the enclosing activity's startActivity
     * and overridePendingTransition.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods carrying this annotation can be called from page script on newer Android
         * versions.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String img, int pos) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", img);//图片地址
            intent.putExtra("position", pos);//图片位置
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            // Must follow startActivity so the slide-in animation applies to the transition just
            // started.
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
