/*
 * Searches meetings by the keyword passed in the Intent and shows the results in a pull-to-refresh
 * list. loadData and pull-to-refresh go through setRefresh, which resets m_nStartRow to 1 before
 * calling FetchExpert; pull-up loading calls FetchExpert directly. Each successful response
 * replaces or extends m_policyLists, highlights the keyword in the new names, advances the start
 * row and decides whether more can be loaded. Tapping an item opens its detail screen, and a
 * returning result can update one item's collection flag.
 */
package cn.galvorix.activity.homePage.meeting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.R;
import cn.galvorix.adapter.MeetingSearchAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.ImsNewsWeb;
import cn.galvorix.model.ImsNewsWebContent;
import cn.galvorix.model.ImsNewsWebDatas;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.PolicyViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class MeetingSearchActivity extends BaseActivity {
	/**
	 * 开始行 
	 */
	private int m_nStartRow = 1;
	/**
	 * 每页的条数
	 */
	private int m_nRowCount = 10;
	/**
	 * 关键字
	 */
	private String m_szKey = "";
	/**
	 * 类型
	 */
	private String m_szType = "";
	private PullRefreshListView m_listviewmeeting;
	private MeetingSearchAdapter m_adapter;
	/**
	 * Backing list shared with m_adapter; list view positions index straight into it, so each
	 * change here is followed by notifyDataSetChanged.
	 */
	private List<ImsNewsWebDatas> m_policyLists = new ArrayList<ImsNewsWebDatas>();
	
	@Override
	public int getMainLayout() {
		return R.layout.activity_expert_search;
	}

	@Override
	protected void initVariables() {
		m_szKey = getIntent().getStringExtra("key");
		// The adapter is built here over m_policyLists and attached in initViews, so initVariables
		// has to run before initViews.
		m_adapter = new MeetingSearchAdapter(this, m_policyLists, R.layout.list_meeting_item);
	}
	
	@SuppressLint("InflateParams") 
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("会议");
		
		m_listviewmeeting = (PullRefreshListView) getViewById(R.id.expert_search);
		m_listviewmeeting.setAdapter(m_adapter);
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
		m_listviewmeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImsNewsWebDatas imsMeeting = m_policyLists.get(position);
				Intent intent = new Intent(MeetingSearchActivity.this, MeetingDetailActivity.class);
				intent.putExtra("meetingbaseid", imsMeeting.BaseId);
				jumpActivity(intent);
			}
		});
	}
	
	private void setRefresh() {
		m_nStartRow = 1;
		FetchExpert();
	}
	
	/**
	 * 搜索会议
	 */
	private void FetchExpert() {
		Call<ImsNewsWeb> call = UtilHttpRequest
				.getINewsResourcess().SearchTypeNewses("meeting", "",
						m_szKey, "", m_nStartRow, m_nRowCount
                );
		
		PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {
			@Override
			public void onSuccess(Object object) {
				ImsNewsWeb webs = (ImsNewsWeb) object;
				ImsNewsWebContent datas = webs.datas;
				List<ImsNewsWebDatas> list = datas.datas;

				// A start row of 1 means a fresh search, so earlier results are dropped; any other
				// value appends the next page to them.
				if(m_nStartRow == 1){
					m_policyLists.clear();
				}
				// The same objects are added to m_policyLists, so the highlighting applied to list
				// below also changes what the adapter shows.
				m_policyLists.addAll(list);
				
				// Only the items of the page just fetched are marked; earlier pages keep their markup.
				if(!StringUtils.isEmpty(m_szKey)) {
					for(int i = 0; i < list.size(); i++) {
						 list.get(i).Name = list.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
					}
				}
				// Advanced only on success; after a failure the next load asks for the same start
				// row again.
				m_nStartRow++;
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();
				// 判断是否可加载更多
				if (list.size() >= m_nRowCount)
					m_listviewmeeting.setHasMoreData(true);
				else
					m_listviewmeeting.setHasMoreData(false);
			}

			@Override
			public void onFailure(String error) {
				onRefreshComplete();
				CMTool.toast(error);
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
		m_adapter.unregistEventBus();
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
			String szId = data.getStringExtra("TechnologyID");
			// Only the first item whose BaseId matches gets its collection flag set to 1 or 0; the
			// list then redraws and the loop stops.
			if(szId.length() > 0){
				for(ImsNewsWebDatas info : m_policyLists){
					if(info.BaseId.equals(szId)){
						info.m_ulIsCollection = isCollection ? 1 : 0;
						m_adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}
}
