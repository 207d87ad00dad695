/*
 * Searches for experts or, when the "company" extra is true, companies matching the "key" extra,
 * one page of m_nRowCount at a time. Each response is appended to m_policyLists (or replaces it on
 * page 1), and every occurrence of the key in the names is replaced with CMTool.SetRedText markup.
 * A tap first posts a HidePopEntity on EventBus, then opens CompanyActivity with a numeric id or
 * ExpertViewActivity with the raw id. Refresh and loadData both restart at page 1 through
 * setRefresh.
 */
package cn.galvorix.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.activity.contacts.CompanyActivity;
import cn.galvorix.adapter.ExpertSearchAdapter;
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
 * Search results for experts (key in "key"), or with "company" set for companies: the names holding
 * the key, key marked in red; a row opens the expert (ExpertViewActivity) or the company
 * (CompanyActivity).
 */
public class ExpertSearchActivity extends BaseActivity {

    private PullRefreshListView m_listviewNews;
    private ExpertSearchAdapter m_adapter;

    /**
     * A 1-based page number, not a row offset: page 1 means "replace the list", and each
     * successful response moves it on by one.
     */
    private int m_nStartRow = 1;
    private int m_nRowCount = 10;
    private String m_szKey = "";
    /**
     * Shared with the adapter, which was given this same list instance in initVariables.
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
        m_szKey = getIntent().getStringExtra("key");
        m_bCompany = getIntent().getBooleanExtra("company", false);
        // The adapter is created here, before initViews hands it to the list view.
        m_adapter = new ExpertSearchAdapter(this, m_policyLists);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle(m_bCompany ? "企业" : "专家");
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
                // The event is posted before the intent is built, so subscribers receive it on
                // every row tap.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                Intent intent = new Intent();
                if (m_bCompany) {
                    intent.setClass(ExpertSearchActivity.this, CompanyActivity.class);
                    // Company screens take the id as a long (see parseId); expert screens get the
                    // string unchanged.
                    intent.putExtra("userid", parseId(m_policyLists.get(position).BaseId));
                } else {
                    intent.setClass(ExpertSearchActivity.this, ExpertViewActivity.class);
                    intent.putExtra("expertid", m_policyLists.get(position).BaseId);
                }
                jumpActivity(intent);
            }
        });
    }


    /**
     * Resetting to page 1 makes the next response clear the list rather than append.
     */
    private void setRefresh() {
        m_nStartRow = 1;
        FetchList();
    }

    private void FetchList() {
        // The second argument chooses the search type from m_bCompany; the key, an empty string,
        // the page number and the page size follow.
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("zhuanjia", m_bCompany ? "Company" : "Expert", m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object o) {
                ImsNewsWeb newsWeb = (ImsNewsWeb) o;
                ImsNewsWebContent newsWebContent = newsWeb.datas;
                List<ImsNewsWebDatas> newsWebDatass = newsWebContent.datas;
                // Clearing inside the callback keeps the previous results on screen until the new
                // page arrives.
                if (m_nStartRow == 1) m_policyLists.clear();
                m_policyLists.addAll(newsWebDatass);
                // With an empty key nothing is marked. Otherwise the loop rewrites Name on every
                // row now in m_policyLists with the marked key, and the adapter renders that text.
                if (!StringUtils.isEmpty(m_szKey)) {
                    for (int i = 0; i < m_policyLists.size(); i++) {
                        m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
                    }
                }
                // The page advances after any successful response, even an empty one.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // Only a full page of 10 keeps "more data" on; 6 rows turns it off.
                if (newsWebDatass.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String szError) {
                // On failure the list and page number stay unchanged; only the indicators stop and
                // the error text is shown.
                onRefreshComplete();
                CMTool.toast(szError);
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
        // The adapter's event-bus registration is released when the screen goes away.
        m_adapter.unregistEventbus();
    }

    private void onRefreshComplete(){
        // Both indicators are reset, because refresh and load-more share this path.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    /** A company's id as a number (0 when it is none). */
    private static long parseId(String szId) {
        try {
            // For example, "123" gives 123. Text that is not a number, and null, both throw
            // NumberFormatException and give 0.
            return Long.parseLong(szId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
