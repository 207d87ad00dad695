/*
 * Shows a paged, pull-to-refresh list of work cases for the organization whose id comes in the
 * fragment arguments. loadData and a pull-down both reset the row offset to zero and fetch, while
 * a pull-up fetches the next page from the current offset. Each request asks for 10 rows, and its
 * callback clears the list only for a first page, appends the results and advances the offset. The
 * page size decides whether further loading stays enabled, and a failure carrying the empty-result
 * code turns it off.
 */
package cn.galvorix.activity.homePage.server;

import android.app.Activity;
import android.os.Bundle;

import cn.galvorix.R;
import cn.galvorix.adapter.ServerCompanyCaseAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ServerCaseListEntity;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ServerOrgCaseFragment extends BaseFragment
{
    private Activity                          m_Context;
    private PullRefreshListView     m_listview;
    private ArrayList<ServerCaseListEntity> m_lists;
    private ServerCompanyCaseAdapter    m_adapter;
    private String                            m_szOrgId = "";
    /**
     * Row offset sent with each request; it grows by the rows each page returns, so after pages of
     * 10 and 4 it is 14.
     */
    private int                               m_nStartRow = 0;

    @Override
    protected void initVariables()
    {
        // The caller must supply arguments with an "id" key, since getArguments() is dereferenced
        // directly.
        m_szOrgId = getArguments().getString("id");
        m_Context = getActivity();
        m_lists = new ArrayList<ServerCaseListEntity>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        m_listview = (PullRefreshListView)getViewById(R.id.list_view);
        // The adapter is given m_lists itself, so later changes to that list show after
        // notifyDataSetChanged.
        m_adapter = new ServerCompanyCaseAdapter(m_Context, m_lists, R.layout.list_item_server_company_case);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener()
        {

            @Override
            public void onRefresh()
            {
                setRefresh();
            }

            @Override
            public void onLoad()
            {
                FetchCase();
            }
        });

    }

    @Override
    protected void loadData()
    {
        setRefresh();
    }

    private void setRefresh()
    {
        // Reset before fetching so the success callback sees zero and drops the old rows.
        m_nStartRow = 0;
        FetchCase();
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_listview;
    }

    /**
     * 获取工作案例
     */
    private void FetchCase()
    {
        // setMore treats a page of at least 10 rows as a sign that more may follow, matching this
        // page size.
        Call<List<ServerCaseListEntity>> call = UtilHttpRequest.getIServerResource().FetchFwtCase(m_szOrgId, m_nStartRow, 10);
        UtilModel.FetchList((BaseActivity)getActivity(), call, new ResultArrayCallBackNew()
        {
            @Override
            public void onSuccess(ArrayList mResult)
            {
                ArrayList<ServerCaseListEntity> strList = mResult;
                // The offset is zero only on a refresh, so only then is the list cleared;
                // load-more pages are appended.
                if (m_nStartRow == 0)
                {
                    m_lists.clear();
                }
                // Ends both the refresh and load indicators, whichever gesture started the
                // request.
                onRefreshComplete();
                setMore(strList);
                if (!StringUtils.isEmpty(strList))
                {
                    m_lists.addAll(strList);
                    m_nStartRow += strList.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String strResult)
            {
                onRefreshComplete();
                updateSuccessView();
                if (strResult != null)
                {
                    // The failure string is compared with the empty-result code as text; any other
                    // failure leaves the paging state as it was.
                    if (strResult.equals(String.valueOf(Cmd.HttpResultEmpty)))
                    {
                        m_listview.setHasMoreData(false);

                        m_listview.setPullLoadEnabled(false);
                    }
                }
            }
        });
    }

    private void onRefreshComplete()
    {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    private void setMore(List mResult)
    {
        if (mResult == null)
        {
            // A null page keeps more data flagged but leaves pull loading enabled or disabled as
            // before.
            m_listview.setHasMoreData(true);
        }
        else
            if (mResult.size() >= 10)
            {
                m_listview.setHasMoreData(true);
                m_listview.setPullLoadEnabled(true);
            }
            else
            {
                m_listview.setHasMoreData(false);
                m_listview.setPullLoadEnabled(false);
            }
    }

}
