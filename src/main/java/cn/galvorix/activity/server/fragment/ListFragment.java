/*
 * Shows the list held in the hosting ZCXMDetailActivity's m_list through a ZCHBAdapter with the
 * item_zchb row layout. The host must be a ZCXMDetailActivity. The list is attached once in
 * initViews, and loadData only shows the success view.
 */
package cn.galvorix.activity.server.fragment;

import android.os.Bundle;

import cn.galvorix.R;
import cn.galvorix.activity.server.detail.ZCXMDetailActivity;
import cn.galvorix.adapter.ZCHBAdapter;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.view.MyListView;

public class ListFragment extends BaseFragment {

    private MyListView m_listView;

    private ZCXMDetailActivity m_context;

    private ZCHBAdapter m_adapter;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initVariables() {
        m_context = (ZCXMDetailActivity) getActivity();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = getViewById(R.id.list_view);
        m_adapter = new ZCHBAdapter(m_context, m_context.m_list, R.layout.item_zchb);
        m_listView.setAdapter(m_adapter);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

}
