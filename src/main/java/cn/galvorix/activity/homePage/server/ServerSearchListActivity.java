/*
 * Shows a paged, pull-to-refresh list of service organizations that match a search key taken from
 * the launching intent, and opens ServerOrgActivity for a tapped row. loadData and pull-down both
 * reset the page to 1 before calling FetchExpert, while pull-up calls FetchExpert with the current
 * page. Each successful reply either replaces or extends m_policyLists, which the adapter shares.
 * The reply also highlights the key in names and advances the page. onActivityResult copies a
 * returned collection flag onto the matching row.
 */
package cn.galvorix.activity.homePage.server;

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

public class ServerSearchListActivity extends BaseActivity {
	private PullRefreshListView m_listviewmeeting;

	private MeetingSearchAdapter m_adapter;

	/**
	 * m_nStartRow is a 1-based page number, not a row offset: it starts at 1 and grows by one per
	 * successful fetch, while m_nRowCount is both the page size sent and the threshold for more
	 * data.
	 */
	private int m_nStartRow = 1, m_nRowCount = 10;

	private String m_szKey = "";

	private String m_szType = "";

	/**
	 * The adapter holds this same list instance, so it is only changed in place with clear and
	 * addAll, followed by notifyDataSetChanged.
	 */
	private List<ImsNewsWebDatas> m_policyLists = new ArrayList<ImsNewsWebDatas>();

	@Override
	public int getMainLayout() {
		return R.layout.activity_expert_search;
	}

	@Override
	protected void initVariables() {

		m_szKey = getIntent().getStringExtra("key");

		m_adapter = new MeetingSearchAdapter(this, m_policyLists, R.layout.list_meeting_item);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("服务机构");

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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes m_policyLists directly, so list rows must stay in the same
				// order as this list.
				ImsNewsWebDatas imsMeeting = m_policyLists.get(position);
				Intent intent = new Intent(ServerSearchListActivity.this, ServerOrgActivity.class);
				intent.putExtra("uid", imsMeeting.BaseId);
				jumpActivity(intent);
			}
		});
	}

	private void setRefresh() {
		m_nStartRow = 1;
		FetchExpert();
	}

	private void FetchExpert() {
		Call<ImsNewsWeb> call = UtilHttpRequest.getINewsResourcess().SearchTypeNewses("fuwu", "FwOrganization", m_szKey, "", m_nStartRow, m_nRowCount);
		PolicyViewModel.FetchNewsDateils(this, call, new ResultObjectCallBack() {

			@Override
			public void onSuccess(Object result) {
				ImsNewsWeb entity = (ImsNewsWeb) result;
				ImsNewsWebContent obj = entity.datas;
				List<ImsNewsWebDatas> data = obj.datas;
				// Page 1 means a fresh search or refresh, so old rows are dropped before the new
				// page is appended.
				if (m_nStartRow == 1) {
					m_policyLists.clear();
				}
				m_policyLists.addAll(data);
				// Every occurrence of the key in each row's Name is replaced with the text that
				// CMTool.SetRedText returns for the key.
				if (!StringUtils.isEmpty(m_szKey)) {
					for (int i = 0; i < m_policyLists.size(); i++) {
						m_policyLists.get(i).Name = m_policyLists.get(i).Name.replace(m_szKey, CMTool.SetRedText(m_szKey));
					}
				}
				m_nStartRow += 1;
				m_adapter.notifyDataSetChanged();
				onRefreshComplete();
				updateSuccessView();
				// With m_nRowCount 10, a full page of 10 keeps load-more on, and a page of 7 turns
				// it off.
				if (data.size() >= m_nRowCount) {
					m_listviewmeeting.setHasMoreData(true);
				} else {
					m_listviewmeeting.setHasMoreData(false);
				}
			}

			@Override
			public void onFailure(String msg) {
				// Failures show a toast and reset the list's refresh and load indicators.
				CMTool.toast(msg);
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
		m_adapter.unregistEventBus();
	}

	/**
	 * Clears both the pull-down and pull-up indicators, since either gesture may have started the
	 * fetch.
	 */
	private void onRefreshComplete() {
		m_listviewmeeting.setRefreshing(false);
		m_listviewmeeting.onRefreshComplete();
		m_listviewmeeting.onLoadComplete();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first row whose BaseId equals the returned TechnologyID is updated; a missing
		// isCollection extra counts as not collected.
		if (data != null) {
			// 同步详情页返回的收藏状态
			boolean isCollection = data.getBooleanExtra("isCollection", false);
			String szId = data.getStringExtra("TechnologyID");
			if (szId.length() > 0) {
				for (ImsNewsWebDatas info : m_policyLists) {
					if (info.BaseId.equals(szId)) {
						info.m_ulIsCollection = (isCollection ? 1 : 0);
						m_adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
}
