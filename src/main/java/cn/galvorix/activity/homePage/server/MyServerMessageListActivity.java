/*
 * Shows the user's consultation messages (type "0") as a paged list, fetching ten rows at a time
 * from the server resource and opening SendNoticeServerOrgDetailActivity for a tapped row.
 * Pull-to-refresh and the initial loadData both reset the row offset to 0, and load-more reuses
 * the current offset. Both then share FetchMsgList, whose callbacks merge the page into m_lists,
 * advance the offset and switch load-more on or off. m_lists is the list the adapter displays, so
 * every change to it is followed by notifyDataSetChanged.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.toDo.SendNoticeServerOrgDetailActivity;
import cn.galvorix.adapter.ServerMsgListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.ToDoModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 我的服务通-消息：用户发给我的咨询消息（bulletin type 0），点开查看详情并可回电
 */
public class MyServerMessageListActivity extends BaseActivity {
    /** 咨询消息的类型 */
    private static final String MSG_TYPES = "0";

    private PullRefreshListView m_listview;
    private ServerMsgListAdapter m_adapter;
    private ArrayList<ToDoModel> m_lists = new ArrayList<ToDoModel>();
    /**
     * Row offset sent as the start of the next page: 0 means "first page, replace the list", and
     * each successful page adds the number of rows it returned.
     */
    private int m_index = 0;

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    /**
     * Clears the application-wide isServerMsgVis flag as soon as this screen is created.
     */
    @Override
    protected void initVariables() {
        ((MyApplication) getApplication()).isServerMsgVis = false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("消息");
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_adapter = new ServerMsgListAdapter(this, m_lists, R.layout.list_item_server_msg, null);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset first makes onSuccess clear the old rows instead of
                // appending a duplicate first page.
                m_index = 0;
                FetchMsgList();
            }

            @Override
            public void onLoad() {
                FetchMsgList();
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyServerMessageListActivity.this, SendNoticeServerOrgDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("model", m_lists.get(position));
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        m_index = 0;
        FetchMsgList();
    }

    private void FetchMsgList() {
        // Asks for 10 rows starting at m_index; the 10 here must match the page-size check in
        // onSuccess.
        Call<List<ToDoModel>> call = UtilHttpRequest.getIServerResource().FetchMsgList(MyApplication.m_szSessionId, MSG_TYPES, m_index, 10);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList list) {
                // The list is cleared inside the callback, not before the request, so the old rows
                // stay visible until the new page arrives.
                if (m_index == 0) {
                    m_lists.clear();
                }
                onRefreshComplete();
                // A full page suggests more rows may exist: 10 rows enables load-more, while 7
                // rows or a null list disables it.
                boolean bMore = list != null && list.size() >= 10;
                m_listview.setHasMoreData(bMore);
                m_listview.setPullLoadEnabled(bMore);
                if (!StringUtils.isEmpty(list)) {
                    m_lists.addAll(list);
                    // After two full pages the offset is 20, so the next load-more requests rows
                    // from 20 on.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String code) {
                onRefreshComplete();
                updateSuccessView();
                // Only the HttpResultEmpty code is treated as "no rows": it empties the list when
                // on the first page and stops load-more. Any other failure code leaves the list
                // and paging state as they were.
                if (code != null && code.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_index == 0) {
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
     * Stops both the refresh and the load-more indicators, because either gesture may have started
     * the request.
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }
}
