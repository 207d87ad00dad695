/*
 * Shows paged search results of one type under "chuangye" for the key from the intent, with
 * refresh and load-more. FetchList asks for the page at m_nStartRow, replaces or appends the list,
 * marks the key in the new names and moves on to the next page. A tap on a row opens m_openClass
 * with the row's BaseId under m_szIdExtra. The four protected fields are the only values that set
 * title, search type and target screen; everything else is shared.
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

/**
 * Search results for investment organisations (people), key in "key"; a row opens the
 * organisation. Built like FinacingSearchActivity.
 */
public class InvestOrgSearchActivity extends BaseActivity {

    /** What a subclass searches and opens: its title, search type, detail screen and that screen's id extra. */
    protected String m_szTitle = "投资机构(人)";
    /**
     * Type sent with every search request.
     */
    protected String m_szType = "JrOrganization";
    protected Class<?> m_openClass = InvestOrgActivity.class;
    protected String m_szIdExtra = "id";

    private PullRefreshListView m_listviewNews;
    private ServerSearchAdapter m_adapter;

    /**
     * Starts at 1 and grows by one per kept response, so it works as a page number. A value of 1
     * also means the next response replaces the list.
     */
    private int m_nStartRow = 1;
    /**
     * Page size sent with each request, and also the threshold for more data.
     */
    private int m_nRowCount = 10;
    private String m_szKey = "";
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<ImsNewsWebDatas>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }

    @Override
    protected void initVariables() {
        // Replaces the empty default; with no extra, getStringExtra returns null.
        m_szKey = getIntent().getStringExtra("key");
        m_adapter = new ServerSearchAdapter(this, m_policyLists,R.layout.list_meeting_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle(m_szTitle);
        m_listviewNews = getViewById(R.id.expert_search);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchList();
            }
        });

        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity with "-1" on the default EventBus before opening the
                // detail screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent(InvestOrgSearchActivity.this, m_openClass);
                intent.putExtra(m_szIdExtra, m_policyLists.get(position).BaseId);
                jumpActivity(intent);
            }
        });
    }


    private void setRefresh() {
        m_nStartRow = 1;
        FetchList();
    }

    private void FetchList() {
        // The page this request was sent for, kept to compare with m_nStartRow when the response
        // arrives.
        final int nRequestRow = m_nStartRow;
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("chuangye", m_szType, m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object o) {
                ImsNewsWeb newsWeb = (ImsNewsWeb) o;
                ImsNewsWebContent newsWebContent = newsWeb.datas;
                List<ImsNewsWebDatas> newsWebDatass = newsWebContent.datas;
                // A response for a page that is no longer the current one is dropped.
                if (nRequestRow != m_nStartRow) return;
                // Page 1, from first load or refresh, replaces the list; later pages append.
                if (m_nStartRow == 1) m_policyLists.clear();
                m_policyLists.addAll(newsWebDatass);
                // The key is marked after the rows are added. The list holds the same objects, so
                // the marks show on the next redraw.
                if (!StringUtils.isEmpty(m_szKey)) {
                    for (int i = 0; i < newsWebDatass.size(); i++) {
                        newsWebDatass.get(i).Name = newsWebDatass.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // Moves to the next page only after a kept response; for example, once page 1
                // arrives, the next load asks for page 2.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page of 10 means more may follow; for example, 7 rows ends loading.
                if (newsWebDatass.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String szError) {
                // On failure the page number stays the same, so the next pull asks for the same
                // page again.
                onRefreshComplete();
                CMTool.toast(szError);
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load goes through setRefresh, so it starts at page 1 with a cleared list.
        setRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }

    private void onRefreshComplete(){
        // Clears the refreshing state and ends both the pull-down and the pull-up indicators,
        // whichever one started the fetch.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

}
