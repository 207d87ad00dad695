/*
 * Lists the services of the organization given by the "id" argument, fetched in pages of
 * m_nRowCount and parsed into ServerListEntity rows. Tapping a row opens ServerDetailActivity with
 * that row. Refresh and loadData reset the start row to 0 before fetching, while load-more keeps
 * it. The shared callbacks replace or extend m_lists, advance m_nStartRow by the rows received and
 * toggle load-more.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.ServerListServerAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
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
 * 机构详情 服务页：机构已通过审核的服务列表
 */
public class ServerOrgServerFragment extends BaseFragment
{
    private PullRefreshListView         m_listview;
    private ServerListServerAdapter     m_adapter;
    private ArrayList<ServerListEntity> m_lists = new ArrayList<ServerListEntity>();
    private String                      m_szOrgId = "";
    /**
     * m_nStartRow is a row offset, not a page number; m_nRowCount is both the request size and the
     * threshold for "more data".
     */
    private int                         m_nStartRow = 0, m_nRowCount = 10;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_listview;
    }

    @Override
    protected void initVariables()
    {
        m_szOrgId = getArguments().getString("id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listview = (PullRefreshListView)getViewById(R.id.list_view);
        m_adapter = new ServerListServerAdapter(getActivity(), m_lists, R.layout.list_item_server_like, null);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
        {
            @Override
            public void onRefresh()
            {
                // Without this reset, a refresh would append rows after the current offset instead
                // of replacing the list.
                m_nStartRow = 0;
                FetchServer();
            }

            @Override
            public void onLoad()
            {
                FetchServer();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), ServerDetailActivity.class);
                // The row is cast to Parcelable for the intent extra, so ServerListEntity must
                // implement it.
                intent.putExtra("item", (Parcelable)m_lists.get(position));
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData()
    {
        m_nStartRow = 0;
        FetchServer();
    }

    @Override
    public void onDestroy()
    {
        // The adapter holds an event-bus registration, which is released here before the fragment
        // is torn down.
        m_adapter.unregistEventBus();
        super.onDestroy();
    }

    private void FetchServer()
    {
        // Requests m_nRowCount rows from m_nStartRow for this organization, with the fixed
        // arguments "1" and "pass".
        Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwtOrgService(m_szOrgId, "1", m_nStartRow, m_nRowCount, "pass");
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList jsonArray)
            {
                // The raw list from UtilModel is converted into ServerListEntity before any paging
                // decision is made.
                List<ServerListEntity> list = ServerListEntity.parse(jsonArray);
                // The clear happens on response, so the old rows stay visible during a refresh.
                if (m_nStartRow == 0)
                {
                    m_lists.clear();
                }
                onRefreshComplete();
                // With m_nRowCount 10, a page of 10 keeps load-more enabled, while 4 rows or null
                // turns it off.
                boolean bMore = list != null && list.size() >= m_nRowCount;
                m_listview.setHasMoreData(bMore);
                m_listview.setPullLoadEnabled(bMore);
                if (!StringUtils.isEmpty(list))
                {
                    m_lists.addAll(list);
                    // The offset grows by the rows actually received: 10 then 3 gives 13.
                    m_nStartRow += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String erroCode)
            {
                onRefreshComplete();
                updateSuccessView();
                // Only the HttpResultEmpty code ends paging and, on the first page, empties the
                // list; other errors change nothing beyond hiding the indicators.
                if (erroCode != null && erroCode.equals(String.valueOf(Cmd.HttpResultEmpty)))
                {
                    if (m_nStartRow == 0)
                    {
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
     * Resets both pull states, since either onRefresh or onLoad may have triggered the fetch.
     */
    private void onRefreshComplete()
    {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
