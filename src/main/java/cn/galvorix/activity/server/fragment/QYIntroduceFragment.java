/*
 * Shows a ServerOrgEntity taken from the hosting QYDetailActivity: industry, one contact number,
 * email and address go in text views, and business scope and brief go to two WebViewFragment
 * children declared in the layout. Everything is rendered in initViews, so loadData only switches
 * to the success view.
 */
package cn.galvorix.activity.server.fragment;

import android.os.Bundle;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.server.detail.QYDetailActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.StringUtils;

public class QYIntroduceFragment extends BaseFragment {

    private ServerOrgEntity m_detail;

    private TextView m_tv1;

    private TextView m_tv2;

    private TextView m_tv3;

    private TextView m_tv4;

    private WebViewFragment m_fragmentContent1;

    private WebViewFragment m_fragmentContent2;

    private QYDetailActivity m_activity;


    @Override
    public int getMainLayout() {
        return R.layout.fragment_qyintroduce;
    }

    @Override
    protected void initVariables() {
        m_activity = (QYDetailActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_tv1 = getViewById(R.id.tv_1);
        m_tv2 = getViewById(R.id.tv_2);
        m_tv3 = getViewById(R.id.tv_3);
        m_tv4 = getViewById(R.id.tv_4);
        // The child fragments are looked up by id in the layout; updateUI calls them directly, so
        // both must exist when initViews runs.
        m_fragmentContent1 = (WebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_content_1);
        m_fragmentContent2 = (WebViewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_content_2);
        // Requires the host to have m_detail set already; a null entity makes updateUI throw.
        m_detail = m_activity.m_detail;
        updateUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void updateUI() {
        m_tv1.setText(StringUtils.checkEmpty(m_detail.industry));
        // The mobile number wins; the landline is shown only when StringUtils.isEmpty reports the
        // mobile field empty, e.g. mobile "" and phone "123" shows 123.
        if (!StringUtils.isEmpty(m_detail.link_Mobile)) {
            m_tv2.setText(StringUtils.checkEmpty(m_detail.link_Mobile));
        } else {
            m_tv2.setText(StringUtils.checkEmpty(m_detail.link_Phone));
        }
        m_tv3.setText(StringUtils.checkEmpty(m_detail.link_Email));
        m_tv4.setText(StringUtils.checkEmpty(m_detail.link_Address));
        // Each child gets a fixed heading and the raw field, not passed through checkEmpty here.
        m_fragmentContent1.setWebData("经营范围", m_detail.org_ScopeBussiness);
        m_fragmentContent2.setWebData("企业简介",  m_detail.exp_Brief);
    }
}
