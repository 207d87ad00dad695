/*
 * Loads one organization's detail by the "id" argument and fills two areas: the host
 * ServerOrgActivity's header (name, avatar, favorite state) and this fragment's WebView brief. It
 * also wires the host's contact layout, which sends guests to login and otherwise opens a contact
 * with the organization's creator once the detail has loaded. The fragment writes directly to
 * public fields on the host activity, so it only works inside ServerOrgActivity.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import retrofit2.Call;

/**
 * 机构详情 机构页：机构简介，并把机构名称、头像、收藏状态和联系方式填到机构详情页头部
 */
public class ServerOrgFragment extends BaseFragment
{
    private ServerOrgActivity m_activity;
    private ServerOrgEntity   m_orgModel;
    private WebView           m_webBrief;
    private String            m_szOrgId = "";

    @Override
    public int getMainLayout()
    {
        return R.layout.fragment_space;
    }

    @Override
    protected void initVariables()
    {
        // The cast fails unless the host is a ServerOrgActivity.
        m_activity = (ServerOrgActivity)getActivity();
        m_szOrgId = getArguments().getString("id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_webBrief = (WebView)getViewById(R.id.web_brief);
        m_activity.layoutContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The login check comes first. For a logged-in user, taps made before the detail
                // arrives do nothing, because m_orgModel is still null.
                if (!((MyApplication)m_activity.getApplication()).IsLogin())
                {
                    jumpActivity(new Intent(m_activity, LoginActvity.class));
                }
                else if (m_orgModel != null)
                {
                    CMTool.jumpContact(m_activity, m_orgModel.idCreator);
                }
            }
        });
    }

    @Override
    protected void loadData()
    {
        FetchOrgDetail();
    }

    private void FetchOrgDetail()
    {
        Call<ServerOrgEntity> call = UtilHttpRequest.getIServerResource().FetchFwtOrgDetail(m_szOrgId, MyApplication.m_szSessionId);
        // The request runs through the host activity, cast to BaseActivity.
        UtilModel.FetchObject((BaseActivity)getActivity(), call, new ResultObjectCallBack()
        {
            @Override
            public void onSuccess(Object model)
            {
                m_orgModel = (ServerOrgEntity)model;
                UpdateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String strResult)
            {
                // On failure the header and brief keep their defaults; only the loading state is
                // cleared.
                updateSuccessView();
            }
        });
    }

    private void UpdateUI()
    {
        // Guards against a response that arrives after the fragment has been detached or with no
        // model.
        if (m_orgModel == null || getActivity() == null)
        {
            return;
        }
        m_activity.m_textOrgName.setText(StringUtils.checkEmpty(m_orgModel.base_Name));
        ImageLoaderUtil.defaultImage(m_activity.m_imageHead, m_orgModel.image);
        // Only the string "1" counts as favorited; any other value, including null, clears the
        // flag before updateFavorite redraws it.
        m_activity.m_bIsCollection = "1".equals(m_orgModel.m_nIsCollection);
        m_activity.updateFavorite();
        String szBrief = StringUtils.isEmpty(m_orgModel.exp_Brief) ? "暂无相关数据！" : m_orgModel.exp_Brief;
        // Inline styles keep server HTML inside the screen width: "<img src=…" becomes "<img
        // style=\"max-width:100%;height:auto;\" src=…", and tables get width 100%.
        String szContent = szBrief.trim().replace("<img", "<img style=\"max-width:100%;height:auto;\"").replace("<table", "<table width=\"100%\"");
        // HTML ignores raw newlines, so they become <br/>. The wrapping span sets line spacing and
        // lets long words break.
        szContent = ("<span style=\"line-height:180%;word-break:break-all;\">" + szContent + "</span>").replace("\n", "<br/>");
        // With a null base URL, any relative links in the brief resolve against no site.
        m_webBrief.loadDataWithBaseURL(null, szContent, "text/html", "UTF-8", null);
    }
}
