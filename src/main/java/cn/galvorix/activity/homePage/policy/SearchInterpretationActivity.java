/*
 * Lists policy-interpretation search results for the key passed in the launching Intent, with
 * pull-to-refresh paging. loadData and pull-down call setRefresh, which sets page 1 and calls
 * FetchExpert; pull-up calls FetchExpert for the next page. FetchExpert queries category "zhengce"
 * with field "ZcRead", appends the page to m_policyLists, marks the key in the new rows and
 * advances the page counter. Tapping a row opens NewsInterpretationViewActivity, and
 * onActivityResult updates the collection flag of the row whose BaseId matches the returned
 * "TechnologyID".
 */
package cn.galvorix.activity.homePage.policy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.PolicyReadAdapter;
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

public class SearchInterpretationActivity extends BaseActivity {
    private PullRefreshListView m_listviewmeeting;// 政策解读列表
    private PolicyReadAdapter m_adapter;// 政策解读适配器

    /**
     * Page number: 1 after setRefresh, increased by 1 after each successful page.
     */
    private int m_nStartRow = 1;// 起始行数
    /**
     * Page size; a returned page of at least 10 rows keeps pull-up loading available.
     */
    private int m_nRowCount = 10;// 记录数量
    private String m_szKey = "";
    private String m_szType = "";

    /** 数据列表 */
    private List<ImsNewsWebDatas> m_policyLists = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_search;
    }

    @Override
    protected void initVariables() {
        m_szKey = getIntent().getStringExtra("key");

        m_adapter = new PolicyReadAdapter(this, m_policyLists);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政策解读");
        // 政策解读列表
        m_listviewmeeting = getViewById(R.id.expert_search);
        m_listviewmeeting.setAdapter(m_adapter);
        // Pull-down restarts at page 1, while pull-up fetches the page m_nStartRow already points
        // to.
        m_listviewmeeting.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                FetchExpert();
            }
        });
        // 列表点击事件
        m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                // The click position is used directly as the index into m_policyLists.
                ImsNewsWebDatas interpretation = m_policyLists.get(arg2);
                Intent intent = new Intent(SearchInterpretationActivity.this, NewsInterpretationViewActivity.class);
                intent.putExtra("newsid", interpretation.BaseId);
                intent.putExtra("type", "政策解读");
                intent.putExtra("isCollection", interpretation.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
    }

    /**
     * 刷新 将起始行重置为1重新获取数据
     */
    private void setRefresh() {
        m_nStartRow = 1;
        FetchExpert();
    }

    /**
     * 获取政策解读列表
     */
    private void FetchExpert() {
        // Same query as the policy search but with the field fixed to "ZcRead" and no type-based
        // filter.
        Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("zhengce", "ZcRead", m_szKey, "", m_nStartRow, m_nRowCount);
        PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                ImsNewsWeb mImsNewsWeb = (ImsNewsWeb) obj;
                ImsNewsWebContent imsNewsWebContent = mImsNewsWeb.datas;
                List<ImsNewsWebDatas> imsNewsWebDatas = imsNewsWebContent.datas;
                // Clearing only for page 1 makes a refresh replace the rows and a load-more append
                // them.
                if (m_nStartRow == 1) {
                    m_policyLists.clear();
                }
                m_policyLists.addAll(imsNewsWebDatas);
                // The red-text marking is applied only to the rows of the page just loaded.
                if (!StringUtils.isEmpty(m_szKey)) {
                    // The objects renamed here are the ones just appended, so the marking shows in
                    // the adapter's rows.
                    for (int i = 0; i < imsNewsWebDatas.size(); i++) {
                        imsNewsWebDatas.get(i).Name = imsNewsWebDatas.get(i).Name.replace(m_szKey,
                                CMTool.SetRedText(m_szKey));
                    }
                }
                // Advances to the next page only on success.
                m_nStartRow++;
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // For example 10 rows keep more data available, 4 rows end it.
                if (imsNewsWebDatas.size() >= m_nRowCount) {
                    m_listviewmeeting.setHasMoreData(true);
                } else {
                    m_listviewmeeting.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                // The page counter is not advanced, so the next pull asks for the same page.
                CMTool.toast(msg);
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
        m_adapter.unregistEventbus();
    }

    private void onRefreshComplete() {
        m_listviewmeeting.setRefreshing(false);
        m_listviewmeeting.onRefreshComplete();
        m_listviewmeeting.onLoadComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            boolean isCollection = data.getBooleanExtra("isCollection", false);
            // The returned id is read from the "TechnologyID" extra and compared with each row's
            // BaseId.
            String szId = data.getStringExtra("TechnologyID");
            // An empty id matches nothing, so the list is left as it is.
            if (szId.length() > 0) {
                for (ImsNewsWebDatas datas : m_policyLists) {
                    // Stops at the first row whose BaseId matches and stores the flag as 1 or 0.
                    if (datas.BaseId.equals(szId)) {
                        datas.m_ulIsCollection = isCollection ? 1 : 0;
                        m_adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
