/*
 * Shows a paged, pull-to-refresh list of news items for one policy, whose ID, match count and
 * title arrive through the launching intent. initVariables picks the item layout from the title
 * and builds the adapter over m_lists and m_clickOnList, initViews wires item taps and pull
 * gestures, and loadData starts the first fetch. Every fetch goes through FetchNewsList, which
 * asks for 10 items starting at m_index, and m_isRefresh decides whether the reply replaces or
 * extends the list. Tapping an item records its ID as clicked, redraws the list and opens the news
 * detail screen.
 */
package cn.galvorix.activity.mine.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.adapter.MySubscribeNewsListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.INewsResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

// 关注政策的项目列表
public class SubscribeProjectListActivity extends BaseActivity {

    private long m_ulPolicyID;              //政策ID
    /**
     * Read from the intent and handed to the adapter; not used elsewhere in this class.
     */
    private long m_ulMatchNum;
    private String title;

    private PullRefreshListView m_listview;
    private List<ImsNews> m_lists = new ArrayList<ImsNews>();
    private MyApplication m_application;
    private MySubscribeNewsListAdapter m_adapter;

    /**
     * These filter strings start empty, are not reassigned in this class, and are forwarded
     * unchanged to the detail screen on each tap.
     */
    private String m_szPlace = "";
    private String m_szDepartment = "";
    private String m_szProvince = "";
    private String m_szCity = "";
    private String m_szDistrict = "";
    private String m_szIndustry = "";
    private String m_szField = "";
    private String m_szScale = "";

    /**
     * News IDs the user has opened, passed to the adapter at construction; one ID is appended per
     * tap, so opening the same item twice adds it twice.
     */
    private List<String> m_clickOnList = new ArrayList<>();
    /**
     * Offset of the next page, equal to the number of items loaded since the last refresh; reset
     * to 0 by setRefresh.
     */
    private int m_index = 0;
    /**
     * True means the next successful reply clears m_lists before adding; it starts true so the
     * first load replaces rather than appends.
     */
    private boolean m_isRefresh = true;

    @Override
    public int getMainLayout() {
        return R.layout.activity_newsalert_list;
    }

    @Override
    protected void initVariables() {
        m_ulPolicyID=getIntent().getLongExtra("policyid",0);
        m_ulMatchNum=getIntent().getLongExtra("matchnum",0);
        title=getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        m_application = (MyApplication)getApplication();
        // The null check keeps equals from failing when no title was passed; only the title "项目关注"
        // selects the list_top_news_items layout.
        if(title!=null && title.equals("项目关注")){
            m_adapter=new MySubscribeNewsListAdapter(this,m_lists,R.layout.list_top_news_items,false,m_ulMatchNum,m_clickOnList);
        }else{
            m_adapter=new MySubscribeNewsListAdapter(this,m_lists,R.layout.list_top_news_item,false,m_ulMatchNum,m_clickOnList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is unregistered from its event bus when the screen goes away.
        m_adapter.unregistEventBus();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview=(PullRefreshListView)getViewById(R.id.list_news);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is used directly as the index into m_lists.
                ImsNews imsNews=m_lists.get(arg2);
                m_clickOnList.add(imsNews.m_szNewsID);
                m_adapter.notifyDataSetChanged();
                Intent intent=new Intent(SubscribeProjectListActivity.this,NewsViewActivity.class);
                intent.putExtra("web_newsid",String.valueOf(imsNews.m_ulWebNewsID));
                intent.putExtra("type", "");
                intent.putExtra("place",m_szPlace);
                intent.putExtra("department",m_szDepartment);

                intent.putExtra("province",m_szProvince);
                intent.putExtra("city",m_szCity);
                intent.putExtra("district",m_szDistrict);

                intent.putExtra("industry",m_szIndustry);
                intent.putExtra("field",m_szField);
                intent.putExtra("scale",m_szScale);
                intent.putExtra("isCollection",imsNews.m_ulIsCollection);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                // Load-more keeps m_index, so the request continues right after the items already
                // shown.
                m_isRefresh = false;
                FetchNewsList();
            }
        });
    }

    /**
     * Resets paging so the next reply replaces the list from the first item.
     */
    private void setRefresh() {
        m_index = 0;
        m_isRefresh=true;
        FetchNewsList();
    }

    @Override
    protected void loadData() {
        setRefresh();
    }

    private void FetchNewsList() {
        INewsResource iNewsResource;
        iNewsResource = UtilHttpRequest.getINewsResource();
        // The policy ID is sent twice, then the session, the start offset and a page size of 10;
        // after two full pages m_index is 20, so the request asks for items 20 onward.
        Call<Object> call=iNewsResource.GetPolicyNewsList(""+m_ulPolicyID,MyApplication.m_szSessionId,""+m_index,"10",""+m_ulPolicyID);
        PolicyViewModel.GetPolicyNewsList(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                // The list is cleared only when the reply arrives, so old items stay visible while
                // a refresh is in flight.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_lists.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)){
                    m_lists.addAll(list);
                    // Advances the offset by what arrived, e.g. 10 then 7 gives 17.
                    m_index += list.size();
                }
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                // On failure the list and m_index stay as they were; only the loading indicators
                // stop.
                updateSuccessView();
                onRefreshComplete();
            }
        });
    }

    private void onRefreshComplete(){
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * A full page (10 or more) keeps load-more on; fewer, e.g. 7, means the last page, so
     * pull-to-load is switched off; a null result marks more data but leaves pull-load as it was.
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }
}
