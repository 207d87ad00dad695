/*
 * Renders a live's HTML description in a white WebView inside a pager page. initVariables reads
 * the text from the "liveinfo" argument, initViews rewrites and loads it, and loadData only
 * reports success because nothing is fetched here.
 */
package cn.galvorix.activity.homePage.live;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseFragment;

public class LiveInfoFragment extends BaseFragment{
    private MyApplication m_application ;
    private WebView m_webviewLiveInfo;
    String m_szLiveInfo;

    @Override
    protected void initVariables(){
        m_application = (MyApplication) getActivity().getApplication();
        // The argument must be set before the views are built, because initViews calls trim on it.
        m_szLiveInfo=getArguments().getString("liveinfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_webviewLiveInfo=(WebView)getViewById(R.id.live_info_webview);
        m_webviewLiveInfo.setBackgroundColor(Color.WHITE);//背景
        //让图片自适应
        String szContentString = m_szLiveInfo.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"")
                .replace("<table", "<table width=\"100%\"");
        // Wrapping in a span with 180% line height and break-all lets long unbroken runs wrap
        // inside the screen width.
        szContentString = "<span style=\"line-height:180%;word-break:break-all;\">" + szContentString + "</span>";
        m_webviewLiveInfo.loadDataWithBaseURL(null, szContentString, "text/html", "UTF-8", null);
        m_webviewLiveInfo.getSettings().setDefaultFontSize(16);// 设置字体大小
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }


    @Override
    public int getMainLayout() {
        return R.layout.fragment_live_info;
    }


}
