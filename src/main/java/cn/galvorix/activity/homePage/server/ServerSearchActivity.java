/*
 * Searches services by the keyword passed in the "key" extra and shows the results in a
 * pull-to-refresh list that also loads further pages. Pulling down or the first load resets the
 * page to 1 and calls FetchTechnology, while scrolling to the end calls it again with the next
 * page. Each successful reply is appended to the list shared with the adapter, the keyword is
 * marked in item names, and a full page turns on loading more. Tapping an item opens
 * ServerDetailActivity for that service.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.ServerSearchAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.ImsNewsWebContent;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class ServerSearchActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    /**
     * Page number for the next request, not a row offset: it starts at 1 and goes up by one after
     * each successful load.
     */
    private int m_nStartRow = 1;
    private int m_nRowCount = 10;

    private String m_szKey = "";
    private ServerSearchAdapter m_adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is then
     * notified.
     */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<ImsNewsWebDatas>();
    private boolean m_bCompany=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");

        m_adapter = new ServerSearchAdapter(this, m_policyLists, R.layout.list_meeting_item);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("服务");

        m_listviewNews = (PullRefreshListView) getViewById(R.id.expert_search);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchTechnology();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Posts a hide request on EventBus before opening the detail screen with the
                // item's BaseId.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(ServerSearchActivity.this, ServerDetailActivity.class);
                intent.putExtra("serverid", m_policyLists.get(i).BaseId);
                jumpActivity(intent);
            }
        });
    }

    private void setRefresh() {
        m_nStartRow = 1;
        FetchTechnology();
    }

    private void FetchTechnology() {
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("fuwu", "FwService", m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {

                ImsNewsWeb web = (ImsNewsWeb) result;
                ImsNewsWebContent datas = web.datas;
                List<ImsNewsWebDatas> list = datas.datas;
                // Page 1 replaces the old results, so a refresh does not duplicate items; later
                // pages are appended.
                if (m_nStartRow == 1) {
                    m_policyLists.clear();
                }
                m_policyLists.addAll(list);

                // Every item in the list has each occurrence of the keyword in its name replaced
                // by the red-marked form from CMTool.SetRedText.
                if (!StringUtils.isEmpty(m_szKey)) {
                    for (int i = 0; i < m_policyLists.size(); i++) {
                        ImsNewsWebDatas vo = m_policyLists.get(i);
                        vo.Name = vo.Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }

                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();

                // A full page suggests more data: 10 items keep loading enabled, while 7 turn it
                // off.
                if (list.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The page number is not advanced on failure, so the next pull or load requests
                // the same page again.
                CMTool.toast(msg);
                onRefreshComplete();
            }
        });
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's EventBus registration when the screen is destroyed.
        m_adapter.unregistEventBus();
    }


    /**
     * Stops both the refresh and the load-more indicators, since either gesture may have started
     * the request.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }
}
