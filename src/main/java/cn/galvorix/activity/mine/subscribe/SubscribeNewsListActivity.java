/*
 * Shows a pull-to-refresh list of news items fetched ten at a time. When the "subscribetype" extra
 * equals "recommend", items come from the recommendation endpoint filtered by the region and
 * department extras. Otherwise they come from the user's news alert list for the given alert ID.
 * m_nIndex counts the items loaded so far and is sent as the start offset. m_bIsRefresh tells the
 * next successful response to clear the list before appending. Clicked item IDs are passed to the
 * adapter. A result from the detail screen updates an item's collection flag.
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
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsNews;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SubscribeNewsListActivity extends BaseActivity {

	private MySubscribeNewsListAdapter	m_adapter;
	/**
	 * Owned here but also handed to the adapter, so adding or clearing items shows up after
	 * notifyDataSetChanged.
	 */
	private List<ImsNews> 				m_lists = new ArrayList<ImsNews>();
	
	private PullRefreshListView 	m_listview;
	private MyApplication			m_application;
	private String 					m_szType;	//类型
	private String 					m_szPlace = "";	//地域
	private String 					m_szDepartment = "";	//部门
	private String 					m_szProvince = "";	//省
	private String 					m_szCity = "";	//市
	private String 					m_szDistrict = "";	//区	
	
	private String 					m_szIndustry = "";	//行业
	private String 					m_szField = "";		//领域
	private String 					m_szScale = "";		//规模
	
	/**
	 * IDs of items the user has opened; it is shared with the adapter, which receives it at
	 * construction.
	 */
	private List<String> 			m_clickOnList = new ArrayList<String>();	
	
	/**
	 * Start offset for the next request; it grows by the size of each non-empty page. For example,
	 * after two full pages it is 20.
	 */
	private int 					m_nIndex = 0;	//记录请求的索引
	private	boolean					m_bIsRefresh = true;
	private long 					m_ulMatchNum;	//标签或者提醒的匹配值
	private long					m_ulAlertID;

	private String 					m_szFlag;		//判断是从推荐过来，还是我的订阅
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_newsalert_list;
	}

	@Override
	protected void initVariables() {
		
		// Intent.getStringExtra returns null for an absent key, so these assignments replace the
		// empty-string defaults with null when an extra is missing.
		m_szPlace 			= getIntent().getStringExtra("place");
		m_szDepartment 		= getIntent().getStringExtra("department");
		m_szProvince 		= getIntent().getStringExtra("province");
		m_szCity 			= getIntent().getStringExtra("city");
		m_szDistrict		= getIntent().getStringExtra("district");
		m_szIndustry		= getIntent().getStringExtra("industry");
		m_szField			= getIntent().getStringExtra("field");
		m_szScale			= getIntent().getStringExtra("scale");
		m_szType 			= getIntent().getStringExtra("type");
		// Both numeric extras default to 0 when absent; the match value goes only to the adapter,
		// and the alert ID only to FetchMyNewsAlertList.
		m_ulMatchNum 		= getIntent().getLongExtra("matchnum", 0);
		m_ulAlertID			= getIntent().getLongExtra("alertid", 0);
		m_szFlag			= getIntent().getStringExtra("subscribetype");			
		
		m_adapter 			= new MySubscribeNewsListAdapter(SubscribeNewsListActivity.this, m_lists, R.layout.list_top_news_item, false, m_ulMatchNum, m_clickOnList);
		m_application 		= (MyApplication) getApplication();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The adapter subscribes to an event bus, and this releases that subscription when the
		// screen is destroyed.
		m_adapter.unregistEventBus();
	}
	
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("政策订阅");
		
		m_listview				=		(PullRefreshListView) getViewById(R.id.list_news);

		m_listview.setAdapter(m_adapter);
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The row position is used directly as an index into m_lists.
				ImsNews imsNews = m_lists.get(arg2);
				// Records the opened item and redraws so the adapter can show it as visited before
				// the detail screen opens.
				m_clickOnList.add(imsNews.m_szNewsID);
				m_adapter.notifyDataSetChanged();
				
				Intent intent = new  Intent(SubscribeNewsListActivity.this, NewsViewActivity.class);
				intent.putExtra("newsid", imsNews.m_szNewsID);
				intent.putExtra("type", "");
				intent.putExtra("place", m_szPlace);
				intent.putExtra("department", m_szDepartment);
				intent.putExtra("province", m_szProvince);
				intent.putExtra("city", m_szCity);
				intent.putExtra("district", m_szDistrict);
				intent.putExtra("industry", m_szIndustry);
				intent.putExtra("field", m_szField);
				intent.putExtra("scale", m_szScale);
				intent.putExtra("isCollection", imsNews.m_ulIsCollection);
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
				// Loading more keeps the current offset and list, so the next page is appended.
				m_bIsRefresh = false;
				FetchNewsList();
			}

		});		
	}
	
	private void setRefresh() {
		// The offset is reset to 0 and the refresh flag set, so the next success replaces the list
		// instead of appending to it.
		m_nIndex = 0;
		m_bIsRefresh = true;
		FetchNewsList();
	}

	@Override
	protected void loadData() {
		setRefresh();	
	}
	
	private void FetchNewsList() {
		if(m_szFlag != null && m_szFlag.equals("recommend")) {
			FetchNewsRecommend();
		} else {
			FetchMyNewsAlertList();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		boolean isCollection  = data.getBooleanExtra("isCollection", false);
		long ulNewsid = data.getLongExtra("newsid", 0);
		
		// A news ID of 0 means the extra was absent, and nothing is updated; otherwise only the
		// first item with a matching ID gets its collection flag set to 1 or 0.
		if (ulNewsid > 0) {
			for (ImsNews imsNews: m_lists) {
				if (imsNews.m_ulNewsID == ulNewsid) {
					imsNews.m_ulIsCollection = (isCollection)?1:0;
					m_adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		
	}

	private void FetchMyNewsAlertList() {
		
		// The request parameters are the alert ID, the session ID, the start offset and a page
		// size of 10, all sent as strings.
		Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().GetMyNewsAlertList(""+m_ulAlertID, MyApplication.m_szSessionId, ""+m_nIndex, "10");
		
		PolicyViewModel.GetMyNewsAlertList(SubscribeNewsListActivity.this, call, new ResultArrayCallBack() {

			@Override
			public void onSuccess(List list) {
				System.out.println("list:::"+list.size());
				
				// The list is cleared only once the new data has arrived, so a failed refresh
				// leaves the old items on screen.
				if(m_bIsRefresh) {
					m_bIsRefresh = false;
					m_lists.clear();
				}
				
				updateSuccessView();
				onRefreshComplete();
				// The page size decides whether loading more stays enabled. For example, 10 items
				// keep it enabled and move the offset by 10, while 4 items disable it.
				setMore(list);
				
				if(!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					m_nIndex += list.size();
				}
				
				m_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {
				updateSuccessView();
				onRefreshComplete();
				if(error!=null&&error.equals(Cmd.HttpResultEmpty)) {
				}
				
			}
		});
	}
	
	private void FetchNewsRecommend() {
		
		// The recommendation request sends the offset, a page size of 10, and the type, place,
		// department, province, city and district filters.
		Call<List<ImsNews>> call = UtilHttpRequest.getINewsResources().GetNewsRecommendList(""+m_nIndex, "10", m_szType, m_szPlace, m_szDepartment, m_szProvince, m_szCity, m_szDistrict);
		
		PolicyViewModel.GetNewsRecommendList(SubscribeNewsListActivity.this, call, new ResultArrayCallBack() {
			
			@Override
			public void onSuccess(List list) {
				
				updateSuccessView();
				if(m_bIsRefresh) {
					m_bIsRefresh = false;
					m_lists.clear();
				}

				
				onRefreshComplete();
				setMore(list);
				
				if(!StringUtils.isEmpty(list)) {
					m_lists.addAll(list);
					m_nIndex += list.size();
				}
	
				m_adapter.notifyDataSetChanged();
				
			}

			@Override
			public void onFailure(String error) {
				updateSuccessView();
				onRefreshComplete();
				if(error!=null&&error.equals(Cmd.HttpResultEmpty)) {
				}
			}
		});
	}
	

	/**
	 * Handles a packet only when its namespace is "XNS_IM" and its command is
	 * "FETCH_REGION_NEWS_LIST"; any other packet is ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		
		String szXNS = InCmdPacket.GetXns();
		String szCmd= InCmdPacket.GetCmd();
		
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("FETCH_REGION_NEWS_LIST")) {

				OnFetchNewsList(InCmdPacket);
			}
		}
	}
	
	private void OnFetchNewsList(CmdPacket InCmdPacket) {
		// A packet whose "ret" attribute is "empty" carries no item; otherwise one news item is
		// filled from the packet and appended.
		if(!InCmdPacket.GetAttrib("ret").equals("empty")) {
			ImsNews imsNews	= new ImsNews();
			m_application.m_IMCImpl.PopCmdPacketToImsNews(InCmdPacket, imsNews);
			
			m_lists.add(imsNews);
		}
	}
	
	/**
	 * Both refresh and load states are ended, because this same helper runs after either kind of
	 * pull.
	 */
	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
		
	}
	
	private void setMore(List mResult) {
		// A null result still marks more data as available but leaves pull-to-load unchanged. A
		// page of at least 10 items enables further loading, and a shorter page disables it.
		if (mResult == null){
			m_listview.setHasMoreData(true);
			
		} else {
			
			if (mResult.size() >= 10) {
				m_listview.setHasMoreData(true);
				m_listview.setPullLoadEnabled(true);
			} else {
				m_listview.setHasMoreData(false);
				m_listview.setPullLoadEnabled(false);
			}
		}
	}

}
