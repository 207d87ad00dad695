/*
 * Shows one expert's profile. loadData asks the server for the expert named by the "expertid"
 * extra, stores the reply in m_detail, then fills the header, the tags, an HTML intro in the
 * WebView and the favorite toggle. The store and online-ask buttons send a logged-out user to the
 * login screen. Otherwise store adds or removes the favorite based on m_bIsCollection, and
 * online-ask opens a contact screen for the "userid" extra. The WebView runs JavaScript and
 * exposes an "imagelistener" bridge that opens tapped images. After each page it injects a script
 * from assets, and it sends link taps to outside apps.
 */
package cn.galvorix.activity.server.detail;

import android.annotation.SuppressLint;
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
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import retrofit2.Call;

public class ExpertDetailActivity extends BaseActivity implements View.OnClickListener {
    private RoundImageView m_ivPic;
    private TextView m_tvName;
    private TextView m_tvTag1;
    private TextView m_tvTag2;
    private TextView m_tvTag3;
    private TextView m_tvField;
    private TextView m_tvTitle;
    private LinearLayout m_lLBottom;
    private LinearLayout m_lLOnLineAsk;
    private WebView m_webView;
    private LinearLayout m_lLStore;
    private ImageView m_ivStore;
    private TextView m_tvStore;

    /**
     * The same object as this; it is used as the source context for every Intent the screen
     * starts.
     */
    private BaseActivity m_context;

    /**
     * Falls back to 0 when the Intent has no "userid" extra; msg compares it with the local user
     * id.
     */
    private long m_userid;//用户id
    private String m_expertid;//专家id
    private String m_baseId;
    /**
     * Set only in updateUI from the server's flag. It decides whether store removes or adds the
     * favorite and which icon updateFavorite shows.
     */
    private boolean m_bIsCollection;//是否已收藏专家
    /**
     * Used both as the page title and, in updateUI, to choose between the mentor labels and the
     * default labels.
     */
    private String m_title;//显示标题

    /**
     * Null until FetDetail succeeds, so the favorite calls must not run before that.
     */
    private ImsExpertInfo m_detail;
    private MyApplication m_myApplication;

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_detail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_myApplication = (MyApplication) getApplication();
        m_userid = getIntent().getLongExtra("userid", 0);
        m_expertid = getIntent().getStringExtra("expertid");
        m_title = getIntent().getStringExtra("title");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_title);
        m_lLBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        m_lLOnLineAsk = (LinearLayout) findViewById(R.id.ll_online_ask);
        m_lLStore = (LinearLayout) findViewById(R.id.ll_store);
        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_tvStore = (TextView) findViewById(R.id.tv_store);

        m_tvTitle = (TextView) findViewById(R.id.tv_title);
        m_webView = (WebView) findViewById(R.id.web_view);

        m_tvField = (TextView) findViewById(R.id.tv_field);
        m_tvTag3 = (TextView) findViewById(R.id.tv_tag_3);
        m_tvTag2 = (TextView) findViewById(R.id.tv_tag_2);
        m_tvTag1 = (TextView) findViewById(R.id.tv_tag_1);
        m_tvName = (TextView) findViewById(R.id.tv_name);
        m_ivPic = (RoundImageView) findViewById(R.id.iv_pic);

        // Must run after m_webView is looked up and before loadData, so JavaScript and the client
        // are in place when the intro HTML loads.
        initWebView();

        m_lLStore.setOnClickListener(this);
        m_lLOnLineAsk.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        FetDetail();
    }

    @Override
    public void onClick(View v) {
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
     * Toggles the favorite. DeleteFavorite is only reached when m_bIsCollection is true, and that
     * only happens after updateUI has set m_detail.
     */
    private void store() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            if (m_bIsCollection) {
                DeleteFavorite();
            } else {
                AddFavorite();
            }
        }
    }

    private void msg() {
        if (m_myApplication.IsLogin()) {
            long ulUserID = m_userid;
            // Contacting yourself is skipped silently, with no message shown.
            if (ulUserID == m_myApplication.GetLocalUserID()) {
                return;
            }
            CMTool.jumpContact(m_context, ulUserID);
        } else {
            Intent intent = new Intent(m_context, LoginActvity.class);
            jumpActivity(intent);
        }
    }

    /**
     * Checks login again and does nothing while m_detail is still null. The callback is null and
     * this method never changes m_bIsCollection itself.
     */
    private void AddFavorite() {
        if (!m_myApplication.IsLogin())
            jumpActivity(new Intent(m_context, LoginActvity.class));
        else if (m_detail != null) {
            Call<Object> call = UtilHttpRequest.getITechnologyResource().AddFavoriteExpert(m_myApplication.m_szSessionId, m_detail.m_ulExpertID);
            TechnologyViewModel.AddFavorite(this, call, null);
        }
    }

    private void DeleteFavorite() {
        if (!((MyApplication) getApplication()).IsLogin())
            jumpActivity(new Intent(m_context, LoginActvity.class));
        else {
            // The expert id comes before the session id here, the reverse of the add call. This
            // relies on m_detail being set, as explained in store.
            Call<Object> call = UtilHttpRequest.getITechnologyResource().DeleteFavoriteExpert(m_detail.m_ulExpertID, m_myApplication.m_szSessionId);
            TechnologyViewModel.DeleteFavorite(this, call, null);
        }
    }

    /**
     * Public so code outside this class can refresh the icon and label once m_bIsCollection
     * changes.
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

    private void FetDetail() {
        Call<ImsExpertInfo> call = UtilHttpRequest.getITechnologyResources().FetchExpertInfo(m_expertid, m_myApplication.m_szSessionId);
        TechnologyViewModel.FetchExpertInfo(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                // m_detail must be assigned before updateUI, which reads it throughout. The
                // success view is shown only after the views are filled.
                m_detail = (ImsExpertInfo) result;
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
        ImageLoaderUtil.defaultImage(m_ivPic, m_detail.m_strLogo, R.mipmap.header_big);
        m_tvName.setText(StringUtils.checkEmpty(m_detail.m_strExpertName));

        // m_strField1 is a comma-separated list. "a,b,c" puts a and b in the two tags and drops c;
        // "a" hides the second tag. If the field is empty, both tags keep their layout text.
        if (!StringUtils.isEmpty(m_detail.m_strField1)) {
            String[] split = m_detail.m_strField1.split(",");
            if (split.length == 1) {
                m_tvTag1.setText(split[0]);
                m_tvTag2.setVisibility(View.GONE);
            } else if (split.length >= 2) {
                m_tvTag1.setText(split[0]);
                m_tvTag2.setText(split[1]);
            } else {
                m_tvTag1.setText(StringUtils.checkEmpty(m_detail.m_strField1));
                m_tvTag2.setVisibility(View.GONE);
            }
        }
        m_tvTag3.setText(StringUtils.checkEmpty(m_detail.m_strProfessionalTitle));

        // An exact match on the mentor-details title switches to the mentor labels and
        // m_strField2. Any other title shows the expert type, which is not passed through
        // checkEmpty.
        switch (m_title) {
            case "创业导师详情":
                m_tvField.setText("导师类型：" + StringUtils.checkEmpty(m_detail.m_strField2));
                m_tvTitle.setText("导师简介");
                m_webView.loadDataWithBaseURL(null, StringUtils.checkEmpty(m_detail.m_strIntro), "text/html", "UTF-8", null);
                break;
            default:
                m_tvField.setText("人才类型：" + m_detail.m_strExpertType);
                m_tvTitle.setText("个人简介");
                m_webView.loadDataWithBaseURL(null, StringUtils.checkEmpty(m_detail.m_strIntro), "text/html", "UTF-8", null);
                break;
        }

        // Only the value 1 means the expert is already a favorite; any other number counts as not
        // a favorite.
        m_bIsCollection = m_detail.m_ulIsCollection == 1 ? true : false;
        updateFavorite();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {

        // JavaScript is needed both for the imagelistener bridge and for the script injected in
        // onPageFinished.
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
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;// false: WEBVIEW 加载 ； true:外部应用加载
            }
        });
    }

    /**
     * js通信接口
     */
    public class JavascriptInterface {

        /**
         * The context that the image viewer Intent is started from.
         */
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
            // The image list string is passed through unchanged under "image_urls", with the
            // tapped index as "position", for ShowWebImageActivity.
            Intent intent = new Intent();
            intent.putExtra("image_urls", img_arr);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            startActivity(intent);
            // Slides the viewer in from the right over this screen.
            ExpertDetailActivity.this.overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }

    }

    /**
     * 注入js函数监听
     */
    private void addImageClickListener() {
        // 从assets读取图片点击监听脚本并注入页面
        String js = getFromAssets("imageload.js");
        // No injection happens when the asset could not be read, which getFromAssets reports as an
        // empty string.
        if (!TextUtils.isEmpty(js)) {
            m_webView.loadUrl(js);
        }
    }

    /**
     * Joins the asset's lines with no separator between them. It returns an empty string after
     * logging any exception, such as a missing file.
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
