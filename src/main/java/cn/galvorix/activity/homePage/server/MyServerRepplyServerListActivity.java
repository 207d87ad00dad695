/*
 * Lists the services tied to the id passed under "id", fetched ten at a time with m_index as the
 * offset into the server's list. The first load or a pull-down calls setRefresh, which resets the
 * offset and marks the next reply to replace the list; pulling up appends the next page. Each
 * reply updates m_lists, advances m_index by the rows received and lets setMore decide whether
 * further pages can load. Row buttons reach the chat and favorite actions through the
 * ICustomListener handed to the adapter.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.adapter.ServerListServerAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ServerListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 我申请的服务列表页面
 */
public class MyServerRepplyServerListActivity extends BaseActivity{

	
	/**
	 * Offset for the next page, equal to the number of rows loaded since the last refresh.
	 */
	private int m_index = 0;
	/**
	 * When true, the next successful reply clears m_lists before adding rows; it is reset to false
	 * once that reply is handled.
	 */
	private boolean m_isRefresh=true;
	private String m_Id = "";
	private ArrayList<ServerListEntity> m_lists;
	private PullRefreshListView m_listview;
	private ServerListServerAdapter m_adapter;
	
	private ICustomListener listener=new ICustomListener(){

		@Override
		public void onCustomListener(int showModel, Object backItem, int position) {
			// The adapter reports row actions by code: 3 opens contact with the creator, and 4
			// adds the row's base_Id to favorites. Other codes are ignored.
			switch (showModel) {
			case 3://聊天
				ServerListEntity backItem3=(ServerListEntity) backItem;

				CMTool.jumpContact(MyServerRepplyServerListActivity.this, Long.valueOf(backItem3.id_Creator));
				break;
			case 4://收藏
				ServerListEntity backItem4=(ServerListEntity) backItem;
				AddFavorite(backItem4.base_Id);
				break;
			}
		}
	};
	
	@Override
	protected void initVariables() {
		m_Id = getIntent().getStringExtra("id");
		m_lists = new ArrayList<ServerListEntity>();
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("申请的服务列表");
		m_listview = getViewById(R.id.list_view);
		
		m_adapter=new ServerListServerAdapter(this,m_lists,R.layout.list_item_server_like,listener);
		m_listview.setAdapter(m_adapter);
		m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				setRefresh();
			}
			@Override
			public void onLoad() {
				m_isRefresh = false;
				FetchFwttender();
			}
		});
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Posts a HidePopEntity with "-1" on the default EventBus before opening the
				// detail page.
				EventBus.getDefault().post(new HidePopEntity("-1"));
				//跳转
				Intent mIntent=new Intent(MyServerRepplyServerListActivity.this,ServerDetailActivity.class);
				ServerListEntity item=m_lists.get(position);
				mIntent.putExtra("isCollect", true);
				//服务详情传base_Id而不是id
				mIntent.putExtra("id", item.base_Id);
				jumpActivity(mIntent);	
			}
		});
	}
	
	@Override
	protected void loadData() {
		setRefresh();
	}
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_listview;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// m_adapter is created in initViews, so this relies on initViews having run.
		m_adapter.unregistEventBus();
	}
	
	
	public void FetchFwttender()
	{
		// Requests at most 10 rows for m_Id, starting at offset m_index.
		Call<Object> call = UtilHttpRequest.getIServerResource().FetchFwttender(m_Id,m_index, 10);
		UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

			@Override
			public void onFailure(String string) {
				onRefreshComplete();
				updateSuccessView();
				// An empty-result code means no more rows. On the first page the list is cleared
				// so stale rows disappear, and in every case load-more is switched off.
				if (string != null && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
					if (m_index == 0) {
						m_lists.clear();
						m_adapter.notifyDataSetChanged();
					}
					m_listview.setHasMoreData(false);
					m_listview.setPullLoadEnabled(false);
				}			
				
			}

			@Override
			public void onSuccess(ArrayList jsonArray) {
				List<ServerListEntity> tResult = ServerListEntity.parse(jsonArray);
				//两种情况，刷新或者是加载更多
				if (m_isRefresh) {
					m_isRefresh = false;

					m_lists.clear();
				}
				onRefreshComplete();
				setMore(tResult);

				if (!StringUtils.isEmpty(tResult)) {
					m_lists.addAll(tResult);
					// Example: a first page of 10 rows makes m_index 10 and leaves load-more on. A
					// second page of 4 makes it 14, and setMore turns load-more off.
					m_index = m_index + tResult.size();
				}
				m_adapter.notifyDataSetChanged();
				updateSuccessView();
			}
		});
	}
	
	private void setRefresh() {
		m_index = 0;
		m_isRefresh = true;
		FetchFwttender();
	}

	private void onRefreshComplete() {
		m_listview.setRefreshing(false);
		m_listview.onRefreshComplete();
		m_listview.onLoadComplete();
	}
	
	private void setMore(List mResult) {
		// A null page keeps hasMoreData on without touching the pull-load switch. A page of 10 or
		// more rows enables loading, and a shorter page disables it.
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
	
	
	private void AddFavorite(String id) {
		MyApplication mApplication=(MyApplication) getApplication();
		// Favoriting needs a login; otherwise the user is sent to LoginActvity.
		if(!mApplication.IsLogin())
		{
			Intent mIntent=new Intent(MyServerRepplyServerListActivity.this, LoginActvity.class);
			jumpActivity(mIntent);
		}
		else
		{
			Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(id,"service",
					(((MyApplication) getApplication()).m_szSessionId));
			UtilModel.FetchMap(this, call, new ResultStringCallBack() {

				@Override
				public void onFailure(String string) {

				}

				@Override
				public void onSuccess(final Map<String, String> map) {
					if (map == null) {
						return;
					}

					// "ok" and "exist" each get a toast; any other value and any failure are
					// silent.
					String result = map.get("ret");
					if (result.equals("ok"))
					{
						toast("收藏成功");
					}
					else if(result.equals("exist"))
					{
						toast("已经收藏");
					}
				}
			});
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
    	// Request code 1000 returning RESULT_OK reloads the list from the first page.
    	if (resultCode == RESULT_OK) {
    		switch (requestCode) {
			case 1000:
				setRefresh();
				break;
			}
    	}       
	}

}
