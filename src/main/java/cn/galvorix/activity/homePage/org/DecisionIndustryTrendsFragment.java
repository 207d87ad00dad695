/*
 * Shows a paged, pull-to-refresh list of decision items fetched under one fixed category string,
 * filtered by the province in the application's concern settings and by a search string.
 * initVariables builds the row list and the adapter, and initViews binds them to the list view.
 * loadData, a pull-down and a type -1 search event all go through setRefresh, which resets paging
 * and calls FetchTypeNews. A pull-up load keeps the offset so the next page is appended. Tapping a
 * row opens a detail screen, and the collection flag it returns is written back onto the matching
 * row.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.adapter.MyDecisionFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class DecisionIndustryTrendsFragment extends BaseFragment{

    private PullRefreshListView m_listviewNews;
    /**
     * Shared with the adapter and changed only in place (clear and addAll), so the adapter sees
     * new rows once notifyDataSetChanged is called.
     */
    private List<ImsNews> m_decisionList;

    /**
     * Offset sent as the first row of the next page: 0 after a refresh, then advanced by the
     * number of rows each page returns.
     */
    private int m_nStartRow = 0;
    /**
     * Page size per request, and also the threshold that decides whether more data is offered.
     */
    private int m_nRowCount = 10;
    /**
     * True makes the next successful fetch replace the rows; false makes it append them.
     */
    private boolean m_bIsRefresh = true;

    private MyApplication m_application;
    private MyDecisionFragmentAdapter m_adapter;
    private boolean m_isVisible = false;
    private String m_szSearch = "";

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Needs m_adapter already built by initVariables, or the list view is given a null
        // adapter.
        getViewById(R.id.layout_head).setVisibility(View.GONE);

        m_listviewNews = getViewById(R.id.list_news);
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Leaves m_nStartRow as it is, so the request asks for the rows after those
                // already shown.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides any open popup before the detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews newsItem = m_decisionList.get(position);
                Intent lawIntent = new Intent(getActivity(), NewsViewActivity.class);
                lawIntent.putExtra("web_newsid", newsItem.m_ulWebNewsID + "");
                // This type extra is a fixed string and differs from the category this fragment
                // fetches.
                lawIntent.putExtra("type", "政策快讯");
                lawIntent.putExtra("place", newsItem.m_szPlace);
                lawIntent.putExtra("department", newsItem.m_szDepartment);
                lawIntent.putExtra("province", newsItem.m_szProvince);
                lawIntent.putExtra("city", newsItem.m_szCity);
                lawIntent.putExtra("isCollection", newsItem.m_ulIsCollection);
                // Request code 0; the returned collection state is handled in onActivityResult.
                startActivityForResult(lawIntent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh() {
        // The host must be a DecisionSupportActivity, or this cast throws ClassCastException; its
        // current search text replaces m_szSearch.
        DecisionSupportActivity myActivity = (DecisionSupportActivity) getActivity();
        m_szSearch = myActivity.m_szSearch;
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();

        // The list is created only once, so a second run keeps the loaded rows and the new adapter
        // wraps that same list.
        if (m_decisionList == null) {
            m_decisionList = new ArrayList<>();
        }
        m_adapter = new MyDecisionFragmentAdapter((BaseActivity) getActivity(), m_decisionList, R.layout.list_top_news_item, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isColletion = data.getBooleanExtra("isCollection", false);
        // A missing id falls back to 0 and changes nothing; otherwise only the first row whose
        // m_ulNewsID matches gets the new flag (1 or 0).
        long ulNewsid = data.getLongExtra("newsid", 0);
        if (ulNewsid > 0) {
            for (ImsNews item : m_decisionList) {
                if (item.m_ulNewsID == ulNewsid) {
                    item.m_ulIsCollection = isColletion ? 1 : 0;
                    m_adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        // Only type -1 events are handled; their message is stored as the search text.
        if (eventBaseModel.getType() == -1) {
            m_szSearch = eventBaseModel.getMsg();

            // A Handler built with no arguments uses the current thread's Looper, so the refresh
            // runs after this event returns. setRefresh then reads the search text from the
            // activity again, replacing the message stored above.
            Handler mHander = new Handler();
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    setRefresh();
                    reloadData();
                }
            });
        }
    }

    private void FetchTypeNews() {
        // The province comes from the application's concern model at the time of each request, so
        // a change there takes effect on the next page or refresh.
        String szPro = m_application.m_myConcernKeysModel.m_szProvince;
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchDecisionList(MyApplication.m_szSessionId, szPro, "产业动态",
                m_szSearch, m_nStartRow, m_nRowCount);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNews> list = ImsNews.parse(jsonArray);
                if (m_bIsRefresh) {
                    m_decisionList.clear();
                }
                m_decisionList.addAll(list);
                // Example: start 0 with 10 rows returned gives start 10 and more data; 4 rows on
                // the next load give start 14 and no more.
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // A full page (10 or more rows) offers a further load; a shorter page ends paging.
                if (list.size() >= m_nRowCount) {
                    m_listviewNews.setHasMoreData(true);
                } else {
                    m_listviewNews.setHasMoreData(false);
                }
            }

            @Override
            public void onFailure(String jsonResult) {
                onRefreshComplete();
                updateSuccessView();
                // Only the "empty result" code clears the list, and only on a refresh; other
                // failures keep the old rows.
                if (jsonResult != null && jsonResult.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_bIsRefresh) {
                        m_decisionList.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void onRefreshComplete() {
        // Ends both the refresh and the load indicator, because the same callbacks serve a
        // pull-down and a pull-up.
        m_listviewNews.setRefreshing(false);
        m_listviewNews.onRefreshComplete();
        m_listviewNews.onLoadComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_isVisible = true;
        } else {
            m_isVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is unregistered from EventBus here; the null check covers the case where
        // initVariables never built it.
        if (m_adapter != null)
            m_adapter.unregisterEventBus();
    }
}
