/*
 * Lists the logged-in organization's services page by page in a pull-to-refresh list and returns
 * the tapped one to the caller. Refresh and the initial load reset the row offset and call
 * FetchServer, while pull-up load calls it with the current offset. The success callback replaces
 * or appends rows, and setMore decides whether further loading stays enabled. Tapping a row
 * returns its base_Id as serviceId with RESULT_OK and closes the screen.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.ServerListServerSelectAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 功能描述：服务列表
 */

public class ServerNeedDetailSelectActivity extends BaseActivity {
    private ServerListServerSelectAdapter m_adapter;
    private PullRefreshListView m_listview;
    private ArrayList<ServerListEntity> m_lists;
    /**
     * m_nStartRow is the offset of the next page and grows by the number of rows received;
     * m_nRowCount is the page size sent with every request.
     */
    private int m_nStartRow = 0, m_nRowCount = 10;
    private String m_szOrgId = "";
    private String m_sort = "1";

    @Override
    protected void initVariables() {
        // The organization whose services are listed is the local user, its id turned into a
        // string.
        m_szOrgId = ((MyApplication) getApplication()).GetLocalUserID() + "";
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("选择产品");
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerListServerSelectAdapter(this, m_lists, R.layout.list_item_server_select, null);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchServer();
            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("serviceId", m_lists.get(position).base_Id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Resetting the offset to zero makes the success callback clear old rows before adding the new
     * page.
     */
    private void setRefresh() {
        m_nStartRow = 0;
        FetchServer();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchServer() {
        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<Object> call = iServerResource.FetchFwtOrgService(m_szOrgId, m_sort, m_nStartRow, m_nRowCount, "pass");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // A zero offset means this is a refresh or the first load, so stale rows are
                // dropped before the new page is appended.
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // For example, a first page of 10 rows moves the offset to 10, so the next
                    // pull-up asks for rows starting at 10.
                    m_nStartRow = m_nStartRow + list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String erroCode) {
                onRefreshComplete();
                updateSuccessView();
                // An empty-result code ends paging. On the first page it also clears the list, so
                // a refresh that finds nothing shows no stale rows; other failure codes only stop
                // the indicators.
                if (erroCode != null && erroCode.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nStartRow == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                }
            }
        });
    }

    /**
     * Stops both the refresh and load indicators, since either gesture may have started the
     * request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page of 10 or more rows, matching m_nRowCount, keeps loading enabled, and a shorter
     * page disables it. A null result only marks more data without touching the load switch.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }
}
