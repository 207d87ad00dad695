/*
 * Displays the organisation's case content as HTML in a WebView, fetched by the organisation id
 * passed as the "id" argument. loadData starts the request, and on success UpdateUI styles the
 * HTML so images and tables fit the screen, then loads it. When a page finishes loading, script
 * text read from the asset imageload.js is run in it. The page can call openImage through the
 * "imagelistener" JavaScript bridge to open an image in ShowWebImageActivity. Links tapped in the
 * content are handed to another app instead of loading in the WebView.
 */
package cn.galvorix.activity.homePage.server;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.ShowWebImageActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import retrofit2.Call;

public class ServerOrgCaseNewFragment extends BaseFragment
{
    private ServerOrgEntity m_orgModel;
    private MyApplication   m_application;
    private WebView         m_webBrief;
    private String m_szBrief;
    private String   m_szOrgId     = "";


    @Override
    protected void initVariables()
    {
        m_orgModel = new ServerOrgEntity();
        m_application = (MyApplication)getActivity().getApplication();
        // Requires arguments that hold "id"; ServerOrgActivity supplies them. Without arguments,
        // getArguments() returns null and this line throws.
        m_szOrgId = getArguments().getString("id");

    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_webBrief = (WebView)getViewById(R.id.web_brief);
        m_webBrief.getSettings().setJavaScriptEnabled(true);
        // JavaScript must be on both for the injected asset script and for calls into the bridge
        // object named "imagelistener".
        m_webBrief.addJavascriptInterface(new JavascriptInterface(getActivity()), "imagelistener");
        m_webBrief.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Runs after every finished page load, including the content loaded by UpdateUI.
                addImageClickListener();
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
            }

            // 点击超链接时，交给系统浏览器打开
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Hands the link to any app that handles ACTION_VIEW. If none exists, the
                // exception is only logged and nothing opens.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from navigating away from the content itself.
                return true;
            }
        });
    }

    /** 获取从assets中添加js */
    private void addImageClickListener()
    {
        String jsCode = getFromAssets("imageload.js");
        if (!TextUtils.isEmpty(jsCode))
        {
            // The asset text is passed as a URL, so it only runs inside the current page when it
            // is a javascript: URL.
            m_webBrief.loadUrl(jsCode);
        }
    }

    private String getFromAssets(String fileName)
    {
        try
        {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            // Lines are joined with no separator; a file with lines "a();" and "b();" yields
            // "a();b();".
            while ((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Any read error gives "", which addImageClickListener skips.
        return "";
    }

    /**
     * @Description: js 调用该页面任意JavascriptIntertface方法，即调用本地java h5页面保存的图片路径 imageUrls
     *               点击的图片位置
     */
    public class JavascriptInterface
    {
        private Context context;

        public JavascriptInterface(Context context)
        {
            this.context = context;
        }

        /**
         * Only methods carrying this annotation are callable from page script on API 17 and above.
         */
        @android.webkit.JavascriptInterface
        public void openImage(String object, int position)
        {
            // 获取数组Activity
            Intent intent = new Intent();// 我的数组是通过intent得到的
            // The image list arrives from the script as one string, and position is the index of
            // the tapped image.
            intent.putExtra("image_urls", object);
            intent.putExtra("position", position);
            intent.setClass(context, ShowWebImageActivity.class);
            jumpActivity(intent);
        }
    }

    @Override
    protected void loadData()
    {
        FetchOrgDetail();
        // Called right away, without waiting for the request; the content appears later when the
        // callback runs.
        updateSuccessView();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_space;
    }

    /**
     * 获取机构详情信息
     */
    private void FetchOrgDetail()
    {
        IServerResource serverResource = UtilHttpRequest.getIServerResource();
        Call<ServerOrgEntity> call = serverResource.FetchFwtOrgDetail(m_szOrgId, MyApplication.m_szSessionId);
        UtilModel.FetchObject((BaseActivity)getActivity(), call, new ResultObjectCallBack()
        {

            @Override
            public void onSuccess(Object model)
            {
                m_orgModel = (ServerOrgEntity)model;
                UpdateUI();
            }

            @Override
            public void onFailure(String strResult)
            {

            }
        });
    }

    private void UpdateUI()
    {
        if (m_orgModel != null)
        {

            if (StringUtils.isEmpty(m_orgModel.spaceCase))
            {
                // An empty case field shows a placeholder message instead of a blank page.
                m_szBrief = "暂无相关数据！";
            }
            else
            {
                m_szBrief = m_orgModel.spaceCase;
            }
            // Images are capped at the screen width and tables stretched to it. For example, "<img
            // src=x>" becomes "<img style=\"max-width:100%;height:auto;\" src=x>".
            String szContent = m_szBrief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"");
            // Newlines become <br/> after trim, so leading and trailing line breaks are dropped.
            // For example, "a\nb" renders as a<br/>b inside the spaced span.
            szContent = ("<span style=\"line-height:180%;word-break:break-all;\">" + szContent + "</span>").replace("\n", "<br/>");
            // With a null base URL, relative links and image paths in the content have no base to
            // resolve against.
            m_webBrief.loadDataWithBaseURL(null, szContent, "text/html", "UTF-8", null);
            m_webBrief.getSettings().setDefaultFontSize(14);
        }
    }


}
