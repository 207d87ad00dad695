/*
 * Presents decision items fetched under one fixed category string as a paged pull-to-refresh list,
 * filtered by the application's concern province and a search string. initVariables creates the
 * row list and the adapter, and initViews wires them to the list view. loadData, a pull-down and a
 * type -1 event reach setRefresh, which resets paging and calls FetchTypeNews. A pull-up appends
 * the next page. Row taps open a detail screen, and the returned collection flag is copied onto
 * the matching row.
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

public class DecisionPolicyFragment extends BaseFragment {

    private PullRefreshListView m_listviewNews;
    /**
     * Owned here and passed to the adapter; it is refilled with clear and addAll and never
     * replaced, so notifyDataSetChanged is enough to redraw.
     */
    private List<ImsNews> m_decisionList;

    /**
     * Offset of the next page: 0 after each refresh, then increased by the rows actually received.
     */
    private int m_nStartRow = 0;
    /**
     * Page size sent with each request, and the cutoff for offering another load.
     */
    private int m_nRowCount = 10;
    /**
     * When true, the next page replaces all rows; a pull-up sets it false so rows are appended.
     */
    private boolean m_bIsRefresh = true;

    private MyApplication m_application;
    private MyDecisionFragmentAdapter m_adapter;
    private boolean m_isVisible = false;
    /**
     * Search text for requests; setRefresh reloads it from the host activity.
     */
    private String m_szSearch = "";

    @Override
    public int getMainLayout() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        getViewById(R.id.layout_head).setVisibility(View.GONE);

        m_listviewNews = getViewById(R.id.list_news);
        // m_adapter must have been created by initVariables before this, or a null adapter is
        // attached.
        m_listviewNews.setAdapter(m_adapter);
        m_listviewNews.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Keeps the offset so the request continues after the rows already shown.
                m_bIsRefresh = false;
                FetchTypeNews();
            }
        });
        m_listviewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes popups before the detail screen opens.
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsNews newsItem = m_decisionList.get(position);
                Intent lawIntent = new Intent(getActivity(), NewsViewActivity.class);
                lawIntent.putExtra("web_newsid", newsItem.m_ulWebNewsID + "");
                // Type label passed to the detail screen; in this fragment it matches the fetched
                // category.
                lawIntent.putExtra("type", "政策快讯");
                lawIntent.putExtra("place", newsItem.m_szPlace);
                lawIntent.putExtra("department", newsItem.m_szDepartment);
                lawIntent.putExtra("province", newsItem.m_szProvince);
                lawIntent.putExtra("city", newsItem.m_szCity);
                lawIntent.putExtra("isCollection", newsItem.m_ulIsCollection);
                // Uses request code 0; the reply is handled in onActivityResult.
                startActivityForResult(lawIntent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    private void setRefresh() {
        // Requires a DecisionSupportActivity host, or the cast throws ClassCastException.
        DecisionSupportActivity myActivity = (DecisionSupportActivity) getActivity();
        m_szSearch = myActivity.m_szSearch;
        m_nStartRow = 0;
        m_bIsRefresh = true;
        FetchTypeNews();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();

        // The list is made once, so a repeated call keeps rows and only swaps the adapter.
        if (m_decisionList == null) {
            m_decisionList = new ArrayList<>();
        }
        m_adapter = new MyDecisionFragmentAdapter((BaseActivity) getActivity(), m_decisionList, R.layout.list_top_news_item, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isColletion = data.getBooleanExtra("isCollection", false);
        // With no newsid the default of 0 skips the loop; otherwise only the first row with a
        // matching m_ulNewsID is updated, as 1 or 0.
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
        // The first load is a full refresh.
        setRefresh();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        // Only type -1 events trigger a reload.
        if (eventBaseModel.getType() == -1) {
            m_szSearch = eventBaseModel.getMsg();

            // A Handler built with no arguments uses the current thread's Looper, so the work runs
            // after this event returns. reloadData runs before setRefresh here, and setRefresh
            // then replaces the stored message with the activity's search text.
            Handler mHander = new Handler();
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    reloadData();
                    setRefresh();
                }
            });
        }
    }

    private void FetchTypeNews() {
        // Province is read from the concern model on every request.
        String szPro = m_application.m_myConcernKeysModel.m_szProvince;
        Call<Object> call = UtilHttpRequest.getIOrgResource().FetchDecisionList(MyApplication.m_szSessionId, szPro, "政策快讯",
                m_szSearch, m_nStartRow, m_nRowCount);
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNews> list = ImsNews.parse(jsonArray);
                if (m_bIsRefresh) {
                    m_decisionList.clear();
                }
                m_decisionList.addAll(list);
                // Example: offset 0 with 10 rows gives offset 10 and more data; 7 more rows give
                // offset 17 and no more.
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();
                onRefreshComplete();
                updateSuccessView();
                // Only a full page (10 or more rows) offers another load.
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
                // Clears rows only for the empty-result code on a refresh.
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
        // Ends both the refresh and the load indicator, as both pulls use this path.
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
        // The null check skips unregistering when the adapter was never built.
        if (m_adapter != null)
            m_adapter.unregisterEventBus();
    }
}
