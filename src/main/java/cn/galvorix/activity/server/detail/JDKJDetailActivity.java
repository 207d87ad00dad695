/*
 * Shows one space's detail record fetched from the server by the id in the launching intent, and
 * lets a logged-in user favorite or unfavorite it or contact its owner. The fetch result is kept
 * in m_detail, which updateUI renders into the header views and, as wrapped HTML, into a WebView;
 * msg reads the same object for the owner's user id. A local flag, m_bIsCollection, decides
 * whether the favorite button adds or deletes, and each server reply that changes it calls
 * updateFavorite to redraw the button. After each page load, a script read from assets runs in the
 * WebView so that tapping an image calls back through the "imagelistener" bridge and opens an
 * image viewer.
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
import cn.galvorix.model.SpaceDetail;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import retrofit2.Call;

public class JDKJDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context m_context;

    private MyApplication m_myApplication;

    /**
     * Id of the space, read from the "base_Id" intent extra; it is the key for the detail fetch
     * and for both favorite calls, and stays null if the extra is absent.
     */
    private String m_baseId;

    private LinearLayout m_lLBottom;

    private LinearLayout m_lLOnLineAsk;

    private LinearLayout m_lLStore;

    private ImageView m_ivStore;

    private TextView m_tvStore;

    /**
     * Favorite state as known on this screen; starts false and changes only on successful add or
     * delete replies, and store() picks its action from it.
     */
    private boolean m_bIsCollection;

    private ImageView m_ivPic;

    private TextView m_tvWebTitle;

    private WebView m_webView;

    /**
     * Server record for this space; null until the fetch succeeds, which msg() checks before
     * reading the owner id.
     */
    private SpaceDetail m_detail;

    private TextView m_tvTitle;

    private TextView m_tvTag1;

    private TextView m_tvTag2;


    private TextView m_tvTag3;

    private TextView m_tvAddress;

    @Override
    public int getMainLayout() {
        return R.layout.activity_jdkjdetail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_myApplication = (MyApplication) getApplication();
        m_baseId = getIntent().getStringExtra("base_Id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("基地空间详情");

        m_lLBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        m_lLOnLineAsk = (LinearLayout) findViewById(R.id.ll_online_ask);
        m_lLStore = (LinearLayout) findViewById(R.id.ll_store);
        m_ivStore = (ImageView) findViewById(R.id.iv_store);

        m_ivPic = (ImageView) findViewById(R.id.iv_pic);

        m_webView = (WebView) findViewById(R.id.web_view);
        m_tvWebTitle = (TextView) findViewById(R.id.tv_web_title);

        m_tvAddress = (TextView) findViewById(R.id.tv_address);
        m_tvTag3 = (TextView) findViewById(R.id.tv_tag_3);
        m_tvTag2 = (TextView) findViewById(R.id.tv_tag_2);
        m_tvTag1 = (TextView) findViewById(R.id.tv_tag_1);
        m_tvStore = (TextView) findViewById(R.id.tv_store);

        m_tvTitle = (TextView) findViewById(R.id.tv_title);

        m_lLStore.setOnClickListener(this);
        m_lLOnLineAsk.setOnClickListener(this);

        // Runs after m_webView is assigned above, since it configures that view.
        initWebView();
    }

    @Override
    protected void loadData() {
        FetDetail();
    }

    @Override
    public void onClick(View v) {
        // Only the two layouts registered in initViews route here; any other id does nothing.
        switch (v.getId()) {
            case R.id.ll_store:
                store();
                break;
            case R.id.ll_online_ask:
                msg();
                break;
        }
    }

    /**
     * Toggles the favorite: a logged-out user is sent to login; otherwise the flag chooses the
     * request, so a false flag sends an add, and an "ok" reply flips it to true.
     */
    private void store() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else if (m_bIsCollection) {
            DeleteFavorite();
        } else {
            AddFavorite();
        }
    }

    private void msg() {
        if (!m_myApplication.IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            // detail not loaded yet
            if (m_detail == null) {
                return;
            }
            CMTool.jumpContact(this,m_detail.getUserId());
        }
    }

    private void FetDetail() {
        Call<SpaceDetail> call = UtilHttpRequest.getIResource().FetchSpace(m_baseId, MyApplication.m_szSessionId);
        // On success the record is stored before updateUI runs, because updateUI reads every field
        // from m_detail; on failure only the error view is shown and m_detail stays null.
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                m_detail = (SpaceDetail) obj;
                updateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                updateErrorView();
            }
        });
    }

    private void updateUI() {
        ImageLoaderUtil.defaultImage(m_ivPic, m_detail.getPicture(), R.mipmap.image_load_ex);

        m_tvTitle.setText(StringUtils.checkEmpty(m_detail.getTitle()));

        m_tvTag1.setText(StringUtils.checkEmpty(m_detail.getChargeType()));
        m_tvTag2.setText(m_detail.isIsLease() ? "已出租" : "未出租");
        m_tvTag3.setText(StringUtils.checkEmpty(m_detail.getAcreage()));

        m_tvAddress.setText(StringUtils.checkEmpty(m_detail.getAddress()));

        m_tvWebTitle.setText("空间介绍");
        String szContentString = StringUtils.checkEmpty(m_detail.getContent());
        // Plain text replacement: every img tag gets a 100% max-width and every table a 100% width
        // so content fits the screen, then the body is wrapped in a span with 180% line height and
        // break-all wrapping; for example "a\n<img src=x>" ends as a span holding "a<br/><img
        // style=... src=x>".
        szContentString = szContentString.replace("<img", "<img style=\"max-width:100%;height:auto;\"");
        szContentString = szContentString.replace("<table", "<table width=\"100%\"");
        szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
        // Newlines become <br/> because HTML would otherwise collapse them into spaces.
        szContentString = szContentString.replace("\n", "<br/>");

        m_webView.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        m_webView.getSettings().setDefaultFontSize(13);


        // Redraws the button from whatever state earlier add or delete replies left in the flag.
        updateFavorite();
    }

    private void AddFavorite() {
        if (!m_myApplication.IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            // The request carries the space id, a fixed category string and the current session
            // id.
            Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(m_baseId,
                    "众包服务", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    // Both "ok" and "exist" mean the space is now favorited, so both set the flag;
                    // any other reply, or a failure, leaves the button unchanged.
                    if (map != null) {
                        String szResult = map.get("ret");
                        if (szResult.equals("ok")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (szResult.equals("exist")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }

    private void DeleteFavorite() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(m_baseId,
                    MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String szResult = map.get("ret");
                        // Only "ok" clears the flag; any other reply keeps the button showing
                        // favorited.
                        if (szResult.equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }

    /**
     * Picks icon and label from m_bIsCollection alone, without asking the server.
     */
    public void updateFavorite() {
        if (m_bIsCollection) {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    /**
     * 初始化加载view配置
     */
    private void initWebView() {
        // JavaScript must be on for the injected image script to run and to reach the bridge
        // registered as "imagelistener", through which it calls openImage.
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.addJavascriptInterface(new JavascriptInterface(m_context), "imagelistener");
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setVerticalScrollbarOverlay(false);
        m_webView.setHorizontalScrollBarEnabled(false);
        m_webView.setHorizontalScrollbarOverlay(false);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injected on each page finish, once the HTML's img tags exist, so the script can
                // hook them.
                addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link the page tries to follow goes to the system as a view intent, and
                // returning true keeps the WebView itself from navigating away from the detail
                // content.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                JDKJDetailActivity.this.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListener() {
        String imageloadJS = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(imageloadJS)) {
            // The script is run through loadUrl, so the asset is expected to hold a javascript:
            // URL; an empty or unreadable asset is skipped.
            m_webView.loadUrl(imageloadJS);
        }

    }

    // 加载assets下面的js脚本

    private String getFromAssets(String fileName) {
        String s = "";
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            // Lines are joined with no separator, so the script must not depend on line breaks; a
            // line ending in a // comment would swallow everything after it.
            while ((line = bufReader.readLine()) != null) {
                s += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }

        return s;
    }

    /**
     * Inner class so it can start activities through the enclosing activity; only methods carrying
     * the annotation are callable from page scripts.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 点击图片的回调方法
         */
        @android.webkit.JavascriptInterface
        public void openImage(String urls, int index) {
            Intent intent = new Intent();
            intent.putExtra("image_urls", urls);
            intent.putExtra("position", index);
            intent.setClass(context, ShowWebImageActivity.class);
            JDKJDetailActivity.this.startActivity(intent);
            JDKJDetailActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

}
