/*
 * Lists technology supply entries that match a search key, page by page, in a pull-to-refresh
 * list. It uses the same search request as the demand screen but with the "JsSupply" category.
 * setRefresh resets the row cursor and calls FetchExpert; pull-up calls FetchExpert alone, so the
 * next page is appended to m_policyLists, the list the adapter draws from. Tapping a row opens
 * TechnologyViewActivity. The result that screen returns is matched back by BaseId to update that
 * row's collection flag without refetching.
 */
package cn.galvorix.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.TechnologySearchAdapter;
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

public class SearchSupplyActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private TechnologySearchAdapter m_adapter;

    /**
     * Cursor sent as the start value. It begins at 1 and grows by one with each successful page.
     */
    private int m_nStartRow = 1;
    private int m_nRowCount = 10;

    private String m_szKey = "";
    private String m_szType = "";
    /**
     * Shared with the adapter. Both onSuccess and onActivityResult change it and then notify the
     * adapter.
     */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();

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
        // Null if the launching intent has no "key" extra; it is sent unchanged as the search
        // term.
        m_szKey = getIntent().getStringExtra("key");
        // Same adapter setup as the demand search except that the last flag is true.
        m_adapter = new TechnologySearchAdapter(this,this.m_policyLists, R.layout.list_top_news_item,false, true);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("科技成果");

        m_listviewNews = (PullRefreshListView) getViewById(R.id.expert_search);
        m_listviewNews.setAdapter(m_adapter);

        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();

            }

            @Override
            public void onLoad() {
                FetchExpert();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNewsWebDatas imsTechnologyInfo = m_policyLists.get(position);
                Intent intent = new Intent(SearchSupplyActivity.this, TechnologyViewActivity.class);
                intent.putExtra("technologyid", imsTechnologyInfo.BaseId);
                // Tells the detail screen that this entry is a supply.
                intent.putExtra("technologytype", "supply");
                intent.putExtra("isCollection", imsTechnologyInfo.m_ulIsCollection);
                // Request code 0. onActivityResult does not check it and relies only on the
                // returned extras.
                SearchSupplyActivity.this.startActivityForResult(intent, 0);
                SearchSupplyActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
    }
    private  void setRefresh() {
        // With the cursor at 1, the next success clears the list before adding rows.
        m_nStartRow = 1;
        FetchExpert();
    }

    private void FetchExpert() {
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("jishu", "JsSupply", m_szKey, "", m_nStartRow, m_nRowCount);

        PolicyViewModel.FetchNewsDateils(SearchSupplyActivity.this,call, new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object obj) {
                ImsNewsWeb policyDateilsInfo = (ImsNewsWeb) obj;
                ImsNewsWebContent datas = policyDateilsInfo.datas;
                List<ImsNewsWebDatas> list = datas.datas;

                // A first-page result replaces the list; at any other cursor value the rows are
                // appended.
                if (m_nStartRow == 1) {
                    m_policyLists.clear();
                }
                m_policyLists.addAll(list);

                // Applies to all rows, including those from earlier pages, each time a page
                // arrives.
                if(!StringUtils.isEmpty(m_szKey)) {
                    for (int i = 0; i < m_policyLists.size(); i++) {
                        m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }


                // Reached only on success, so after a failure the next pull-up requests the same
                // page.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                SearchSupplyActivity.this.updateSuccessView();


                // Ten returned rows mean another page may exist. Fewer rows, including an empty
                // page, end loading.
                if (list.size() >= m_nRowCount) m_listviewNews.setHasMoreData(true);
                else m_listviewNews.setHasMoreData(false);
            }

            @Override
            public void onFailure(String error) {
                CMTool.toast(error);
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
        this.m_adapter.unregistEventBus();
    }

    /**
     * Clears the pull-down and pull-up indicators together, because either one can be active.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);

        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent leaves the list unchanged.
        if (data == null){
            return;
        }
        // A missing flag counts as not collected.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String TechnologyID = data.getStringExtra("TechnologyID");
        // An empty id skips the search. Otherwise only the first row whose BaseId equals the
        // returned id is updated.
        if (TechnologyID.length() > 0){
            for(ImsNewsWebDatas imsTechnologyInfo : m_policyLists){
                if (imsTechnologyInfo.BaseId.equals(TechnologyID)){
                    // Stored as 1 for collected and 0 otherwise. The adapter is refreshed only
                    // when a match is found.
                    imsTechnologyInfo.m_ulIsCollection = isCollection?1L:0L;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

}
