/*
 * Lets the user pick a service category and returns it to the caller as the activity result.
 * loadData calls FetchFwtservicekind, which fills m_lists (the same list instance the adapter was
 * built with) and refreshes the adapter. Tapping an item returns its name and id and finishes the
 * screen.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.ServerListSelectAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerTypeListEntity;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 服务列表类型选择
 */
public class ServerListSelectActivity extends BaseActivity {

    private PullRefreshListView m_listviewmeeting;
    /**
     * Shared with m_adapter by reference, so it must be changed in place and never reassigned, or
     * the adapter stops seeing the data.
     */
    private List<ServerTypeListEntity> m_lists = new ArrayList<ServerTypeListEntity>();
    private ServerListSelectAdapter m_adapter;

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }

    @Override
    protected void initVariables() {
        setTitle("服务分类");

        // Views are looked up and wired here; initViews is left empty.
        m_listviewmeeting = getViewById(R.id.expert_search);
        m_adapter = new ServerListSelectAdapter(this, m_lists, R.layout.list_item_setindustrytop);
        m_listviewmeeting.setAdapter(m_adapter);

        m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The tapped category's name goes under name and its id under type, returned with
                // RESULT_OK to a caller that started this screen for a result. The click position
                // is used directly as an index into m_lists.
                Intent intent = new Intent();
                intent.putExtra("name", m_lists.get(arg2).base_Name);
                intent.putExtra("type", m_lists.get(arg2).base_Id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Pull-to-load and pull-to-refresh are both disabled, so the list is loaded only by
        // loadData.
        m_listviewmeeting.setPullLoadEnabled(false);
        m_listviewmeeting.setPullRefreshEnable(false);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        FetchFwtservicekind();
    }

    /**
     * 服务分类
     */
    public void FetchFwtservicekind() {
        Call<List<ServerTypeListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtservicekind("FWJGLX");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Clearing and adding in place, then calling notifyDataSetChanged, is what makes
                // the adapter show the new categories.
                m_lists.clear();
                List<ServerTypeListEntity> list = jsonArray;
                m_lists.addAll(list);
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                // A failed load leaves the list unchanged; only updateSuccessView runs.
                updateSuccessView();
            }
        });
    }
}
