/*
 * Lists technology demand entries that match a search key in a pull-to-refresh list, one page at a
 * time. loadData and pull-down both go through setRefresh, which resets the row cursor to 1 before
 * calling FetchTechnology. Pull-up calls FetchTechnology directly with the current cursor. Each
 * successful response fills m_policyLists, the list the adapter draws from, advances the cursor
 * and decides whether another page may exist. Tapping a row opens TechnologyViewActivity for that
 * entry.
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

public class SearchRequrieActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private TechnologySearchAdapter m_adapter;

    /**
     * Start value sent with each request. It begins at 1 and grows by one after every successful
     * response, so the first pull-up asks for 2.
     */
    private int m_nStartRow = 1;
    private int m_nRowCount = 10;

    private String m_szKey = "";
    private String m_szType = "";
    /**
     * Handed to the adapter in initVariables, so changes made here appear after
     * notifyDataSetChanged.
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
        // Null if the launching intent has no "key" extra; FetchTechnology sends it as the search
        // term.
        m_szKey = getIntent().getStringExtra("key");
        m_adapter = new TechnologySearchAdapter(this,this.m_policyLists, R.layout.list_top_news_item,false,false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("技术需求");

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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a HidePopEntity carrying "-1" on the default EventBus before leaving this
                // screen.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The clicked position is used directly as an index into the list the adapter
                // shows.
                ImsNewsWebDatas imsTechnologyInfo = m_policyLists.get(position);
                Intent intent = new Intent(SearchRequrieActivity.this, TechnologyViewActivity.class);
                intent.putExtra("technologyid", imsTechnologyInfo.BaseId);
                intent.putExtra("technologytype", "require");
                intent.putExtra("isCollection", imsTechnologyInfo.m_ulIsCollection);
                SearchRequrieActivity.this.startActivityForResult(intent, 0);
                SearchRequrieActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
    }
    /**
     * With the cursor back at 1, the next successful response clears the list instead of appending
     * to it.
     */
    private  void setRefresh() {
        m_nStartRow = 1;
        FetchTechnology();
    }


    private void FetchTechnology() {
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("jishu", "JsDemand", m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(SearchRequrieActivity.this, call , new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsNewsWeb policyDateilsInfo = (ImsNewsWeb) obj;
                ImsNewsWebContent datas = policyDateilsInfo.datas;
                List<ImsNewsWebDatas> list = datas.datas;

                if (m_nStartRow == 1) {
                    m_policyLists.clear();
                }
                m_policyLists.addAll(list);

                // Runs over the whole list, not only the new page. In each Name it replaces every
                // occurrence of the key with the string CMTool.SetRedText returns for it.
                if(!StringUtils.isEmpty(m_szKey)) {
                    for (int i = 0; i < m_policyLists.size(); i++) {
                        m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }

                // Advanced only on success, so after a failure the next pull-up requests the same
                // start value again.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                SearchRequrieActivity.this.updateSuccessView();


                // A full page (10 of 10) keeps loading enabled; a short one, say 7 rows, turns it
                // off.
                if (list.size() >= m_nRowCount) m_listviewNews.setHasMoreData(true);
                else m_listviewNews.setHasMoreData(false);
            }

            @Override
            public void onFailure(String error) {
                // Shows a toast and resets the refresh and load indicators.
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
        // Releases the adapter's EventBus registration when the screen is destroyed.
        this.m_adapter.unregistEventBus();
    }

    /**
     * Ends both the pull-down and pull-up states, since either gesture may have started the fetch.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);

        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

}
