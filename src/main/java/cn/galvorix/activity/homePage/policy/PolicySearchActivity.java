/*
 * Shows a paged, pull-to-refresh list of policy search results for the key and type passed in the
 * launching Intent. initVariables picks a field filter from the type and builds the adapter over
 * m_policyLists. loadData rewrites the type and calls setRefresh, which resets the page counter
 * and calls FetchPolicys. Each successful fetch appends a page, marks the key in the new rows,
 * advances the page and tells the list whether more may follow. Tapping a row opens
 * NewsViewActivity, and onActivityResult writes the returned collection flag back into the
 * matching row.
 */
package cn.galvorix.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.NewsSearchWebAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.ImsNewsWebContent;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class PolicySearchActivity extends BaseActivity {
    private PullRefreshListView m_listviewNews;// 政策列表
    private NewsSearchWebAdapter m_adapter;// 政策适配器
    private List<ImsNews> m_policyList = new ArrayList<>();// 资讯列表

    /**
     * Used as a page number by FetchPolicys: setRefresh sets it to 1 and each successful page adds
     * 1, so after two pages have loaded it is 3.
     */
    private int m_nStartRow = 1;// 起始行数
    /**
     * Page size sent to the server; a returned page with at least this many rows (10) marks more
     * data as available.
     */
    private int m_nRowCount = 10;// 记录数量
    private String m_szKey = "";
    private String m_szType = "";
    /**
     * Field filter passed to SearchTypeNewses; it is set only in initVariables from the original
     * type, so the later rewrite in loadData does not change it.
     */
    private String m_szField = "";
    /** 政策列表 */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_policy_search;
    }

    @Override
    protected void initVariables() {
        // getStringExtra returns null when an extra is missing, which overwrites the ""
        // initializers of key and type.
        m_szKey = getIntent().getStringExtra("key");
        m_szType = getIntent().getStringExtra("type");
        // Only "申报快讯" yields a non-empty field ("ShenBao"); the two other named types and any
        // other type leave m_szField as "".
        if(!TextUtils.isEmpty(m_szType)){
            if(m_szType.equals("申报快讯")){
                m_szField = "ShenBao";
            }else if(m_szType.equals("最新政策")){
                m_szField = "";
            }else if(m_szType.equals("政策资讯")){
                m_szField = "";
            }
        }
        m_adapter = new NewsSearchWebAdapter(this, m_policyLists, R.layout.list_top_news_item, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_adapter.unregistEventBus();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(m_szType);
        // 政策列表
        m_listviewNews = getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);
        // Pull-down restarts from page 1 through setRefresh; pull-up calls FetchPolicys with the
        // current m_nStartRow, which is already the next page.
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchPolicys();
            }
        });
        // 列表点击事件
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position is used directly as the index into m_policyLists.
                ImsNewsWebDatas imsNews = m_policyLists.get(position);
                Intent intent = new Intent(PolicySearchActivity.this, NewsViewActivity.class);
                intent.putExtra("newsid", imsNews.BaseId);
                // Sends m_szType as it stands after loadData, so a list opened as "最新政策" passes
                // "政策快讯" here.
                intent.putExtra("type", m_szType);
                intent.putExtra("place", "");
                intent.putExtra("department", "");
                intent.putExtra("province", "");
                intent.putExtra("city", "");
                intent.putExtra("isCollection", imsNews.m_ulIsCollection);

                // The 0 passed here is not checked in onActivityResult, which handles any returned
                // data.
                jumpActivity(intent, 0);
            }
        });
    }

    /**
     * 刷新 将起始行重置为1重新获取数据
     */
    private void setRefresh() {
        // Setting the page back to 1 is what makes the success handler clear the old rows instead
        // of appending to them.
        m_nStartRow = 1;
        FetchPolicys();
    }

    /**
     * 获取政策列表
     */
    private void FetchPolicys() {
        // Requests category "zhengce" with the field filter, the key, an empty fourth argument,
        // and the page number and page size.
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("zhengce", m_szField, m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsNewsWeb mImsNewsWeb = (ImsNewsWeb) obj;
                ImsNewsWebContent imsNewsWebContent = mImsNewsWeb.datas;
                List<ImsNewsWebDatas> imsNewsWebDatas = imsNewsWebContent.datas;
                // Clearing only for page 1 makes a refresh replace the rows while a load-more
                // appends to them.
                if (m_nStartRow == 1) {
                    m_policyLists.clear();
                }
                m_policyLists.addAll(imsNewsWebDatas);
                // Only the rows of the page just loaded get the key wrapped as red text; earlier
                // rows keep their markup.
                if (!StringUtils.isEmpty(m_szKey)) {
                    // These objects were just added to m_policyLists, so renaming them here
                    // changes what the adapter shows.
                    for (int i = 0; i < imsNewsWebDatas.size(); i++) {
                        imsNewsWebDatas.get(i).Name = imsNewsWebDatas.get(i).Name.replace(m_szKey,
                                CMTool.SetRedText(m_szKey));
                    }
                }
                // After page 1 loads the counter becomes 2, so the next pull-up asks for page 2.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page of 10 keeps loading enabled, a page of 7 ends it; if the last page
                // holds exactly 10, one more request is needed to learn that nothing is left.
                if (imsNewsWebDatas.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }
            @Override
            public void onFailure(String msg) {
                // On failure a toast is shown and the refresh and load indicators are reset.
                CMTool.toast(msg);
                // m_nStartRow is left unchanged, so the next pull requests the same page again.
                onRefreshComplete();
            }
        });
    }
    /**
     * 获取资讯列表
     */
    private void FetchPolicy() {
        // Pages by row offset rather than page number: the offset grows by the number of rows
        // returned, so 10 rows fetched from offset 1 make the next request start at 11.
        Call<Object> call = UtilHttpRequest.getINewsResource().SearchTypeNews(m_nStartRow, m_nRowCount, m_szKey, m_szType);
        PolicyViewModel.FetchTypeNews(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (m_nStartRow == 0) {
                    m_policyList.clear();
                }
                m_policyList.addAll(list);
                if (!StringUtils.isEmpty(m_szKey)) {
                    // Walks only the rows just appended: with 25 rows after adding 10, i runs from
                    // 15 to 24.
                    for (int i = m_policyList.size() - list.size(); i < m_policyList.size(); i++) {
                        m_policyList.get(i).m_szTitle = m_policyList.get(i).m_szTitle.replace(m_szKey,
                                CMTool.SetRedText(m_szKey));
                    }
                }
                m_nStartRow = m_nStartRow + list.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                if (list.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                onRefreshComplete();
                updateSuccessView();
                // A message equal to Cmd.HttpResultEmpty turns off both the more-data flag and
                // pull-up loading.
                if (msg != null && msg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nStartRow == 0) {
                        m_policyList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                    m_listviewNews.setHasMoreData(false);
                    m_listviewNews.setPullLoadEnabled(false);
                }
                onRefreshComplete();
            }
        });
    }

    /**
     * Ends the refresh and the load-more indicators together, whichever gesture started the fetch.
     */
    private void onRefreshComplete() {
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    protected void loadData() {
        // "最新政策" becomes "政策快讯" and "政策资讯" becomes ""; any other type is kept.
        switch (m_szType) {
            case "最新政策":
                m_szType = "政策快讯";
                break;
            case "政策资讯":
                m_szType = "";
                break;
        }
        setRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        // A missing flag reads as false, which clears the row's collection mark.
        boolean isCollection = data.getBooleanExtra("isCollection", false);
        String ulNewsid = data.getStringExtra("newsid");
        // Nothing is matched when no "newsid" extra came back. Matching is against the displayed
        // m_policyLists.
        if (ulNewsid != null) {
            for (ImsNewsWebDatas news : m_policyLists) {
                if (ulNewsid.equals(news.BaseId)) {
                    // The boolean is stored as 1 or 0; the loop stops at the first matching
                    // BaseId, so later rows with the same id keep their old flag.
                    news.m_ulIsCollection = isCollection ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
