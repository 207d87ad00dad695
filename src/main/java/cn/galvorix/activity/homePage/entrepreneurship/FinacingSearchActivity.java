/*
 * Shows a paged, pull-to-refresh list of financing project search results for a keyword passed in
 * the launching Intent. The overridden hooks set up the key and adapter, then the list view and
 * its listeners, and loadData triggers the first fetch. Pull-down refresh resets the page counter
 * to 1 and fetches again, while pull-up load fetches the next page. Results land in one list that
 * backs the adapter, and tapping a row opens FinancingActivity with that row's id.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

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

public class FinacingSearchActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private ServerSearchAdapter m_adapter;

    /**
     * Page counter sent as the request's start argument. It starts at 1 and goes up by one after
     * each accepted response, so after page 1 arrives the next pull-up asks for page 2.
     */
    private int m_nStartRow = 1;
    /**
     * Page size. A response with fewer items than this turns off further loading.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    /**
     * The adapter holds this same list instance, so it is only cleared and appended to, never
     * replaced.
     */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<ImsNewsWebDatas>();
    private boolean m_bCompany = false;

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
        // Used both as the server search term and as the text highlighted inside result names.
        m_szKey = getIntent().getStringExtra("key");
        m_adapter = new ServerSearchAdapter(this, m_policyLists,R.layout.list_meeting_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle("融资项目");
        m_listviewNews = getViewById(R.id.expert_search);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchFinacing();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(FinacingSearchActivity.this, FinancingActivity.class);
                // The click position is used directly as an index into m_policyLists.
                intent.putExtra("id", m_policyLists.get(position).BaseId);
                jumpActivity(intent);
            }
        });
    }


    private void setRefresh() {
        m_nStartRow = 1;
        FetchFinacing();
    }

    private void FetchFinacing() {
        final int nRequestRow = m_nStartRow;
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("xiangmu", "", m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object o) {
                ImsNewsWeb newsWeb = (ImsNewsWeb) o;
                ImsNewsWebContent newsWebContent = newsWeb.datas;
                List<ImsNewsWebDatas> newsWebDatass = newsWebContent.datas;
                // The page counter is captured when the request is made; a response for a page
                // that is no longer the current one is dropped. A response for page 1 replaces
                // the list and later pages append to it.
                if (nRequestRow != m_nStartRow) return;
                if (m_nStartRow == 1) m_policyLists.clear();
                m_policyLists.addAll(newsWebDatass);
                if (!StringUtils.isEmpty(m_szKey)) {
                    // Only the items just appended are highlighted. The start index is the list
                    // size minus the page's count: with 10 old and 10 new items it starts at 10,
                    // so earlier names are not wrapped a second time.
                    for (int i = m_policyLists.size() - newsWebDatass.size(); i < m_policyLists.size(); i++) {
                        m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // Advanced only after a successful response for the current page, so a failed
                // request leaves the counter on the same page for the next try.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page (10 of 10) means more may exist, while 7 items disables load-more.
                if (newsWebDatass.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String szError) {
                // The list keeps its previous contents. Only the loading indicators are stopped.
                CMTool.toast(szError);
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
        // Detaches the adapter from EventBus when the screen goes away.
        m_adapter.unregistEventBus();
    }

    /**
     * Clears both the pull-down refresh and the pull-up load indicators, because either one may
     * have started the fetch.
     */
    private void onRefreshComplete(){
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

}
