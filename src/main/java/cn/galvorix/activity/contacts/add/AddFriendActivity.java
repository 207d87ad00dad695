/*
 * Searches by keyword for users to add as friends, in pages over HTTP, and shows them in a
 * pull-to-refresh list. A refresh resets the row offset and re-enables paging. SearchFriend then
 * requests m_nRowCount rows starting at m_nStartRow. Its callback replaces or appends to
 * m_dataResult, advances the offset, and stops paging after a short page. Hits can also arrive as
 * SEARCH_FRIEND packets, each adding one user unless that ID is already listed. Tapping a row
 * opens that user's profile marked as a stranger.
 */
package cn.galvorix.activity.contacts.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class AddFriendActivity extends BaseActivity {
	private EditText m_editSearch;
	private PullRefreshListView m_list;

	/**
	 * Offset of the next page to request. It is zero for a fresh search and grows by the size of
	 * each page received.
	 */
	private int m_nStartRow = 0;
	private int m_nRowCount = 10;
	private List<ImsUserInfo> m_dataResult = new ArrayList<>();

	/**
	 * Starts as the "key" intent extra and is replaced by the typed text on submit. It is sent as
	 * the search term and also used to highlight matches.
	 */
	private String m_szKey = "";
	private MyApplication m_application;
	private SearchResultAdapter m_adapter;

	@Override
	public int getMainLayout() {
		return R.layout.activity_add_friend;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		m_adapter = new SearchResultAdapter();
		m_szKey = getIntent().getStringExtra("key");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("添加好友");

		m_list = findViewById(R.id.list_result);
		m_editSearch = findViewById(R.id.edit_search);
		m_list.setAdapter(m_adapter);

		m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Empty input starts no search, but the editor action is still consumed because
				// the listener returns true.
				if(!m_editSearch.getText().toString().equals("")) {
					m_szKey = m_editSearch.getText().toString();
					refrech();
				}
				return true;
			}
		});
		m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {

			@Override
			public void onLoad() {
				SearchFriend();
			}

			@Override
			public void onRefresh() {
				refrech();
			}
		});

		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
				Intent intent = new Intent(AddFriendActivity.this, UserInfosActivity.class);
				Bundle bundle = new Bundle();
				ImsUserInfo imsUserInfo = (ImsUserInfo) m_adapter.getItem(position);
				bundle.putParcelable("cn.zhenghe.ImsUserInfo", imsUserInfo);
				intent.putExtras(bundle);
				intent.putExtra("stranger", "stranger");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}

		});
	}

	@Override
	protected void loadData() {
		refrech();
	}

	/**
	 * Every new search goes through here so that paging restarts from row 0 with loading-more
	 * enabled again.
	 */
	private void refrech(){
		m_nStartRow = 0;
		m_list.setHasMoreData(true);
		SearchFriend();
	}

	public void OnC2SReceivedPacket(CmdPacket InCmdPacket){
		String szXns = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();

		if (szXns.equals("XNS_IM") && szCmd.equals("SEARCH_FRIEND")) {
			OnFetchSearchResult(InCmdPacket);
		}
	}

	private void OnFetchSearchResult(CmdPacket inCmdPacket) {
		String szRet = inCmdPacket.GetAttrib("ret");
		// A reply with ret "empty" adds nothing and leaves the list as it is.
		if (szRet.equals("empty")) {

		} else {
			ImsUserInfo userInfo = new ImsUserInfo(inCmdPacket);

			// skip users already in the result list
			for (ImsUserInfo imsUserInfo : m_dataResult) {
				if (imsUserInfo.m_ulUserID == userInfo.m_ulUserID) {
					return;
				}
			}

			m_dataResult.add(userInfo);
			m_adapter.notifyDataSetChanged();
			m_list.setVisibility(View.VISIBLE);
		}
	}

	private void SearchFriend(){
		Call<Object> call = UtilHttpRequest.getIContactsResource().SearchFriend(m_szKey, m_nStartRow, m_nRowCount,m_application.GetLocalUserID());
		ContactsViewModel.SearchFriend(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				// An empty page clears the old results on a fresh search, ends paging and
				// completes the indicator.
				if (list.size() == 0){
					if(m_nStartRow == 0) {
						m_dataResult.clear();
						m_adapter.notifyDataSetChanged();
					}
					updateSuccessView();
					m_list.setHasMoreData(false);
					m_list.onComplete();
				}else{
					if(m_nStartRow == 0)
						m_dataResult.clear();
					m_dataResult.addAll(list);

					if (!StringUtils.isEmpty(m_szKey)) {
						// The loop walks the whole m_dataResult, not just the new page. Each
						// occurrence of the key in the nickname and username is replaced with
						// CMTool.SetRedText markup, which getView renders through Html.fromHtml.
						for (int i = 0; i < m_dataResult.size(); i++) {
							m_dataResult.get(i).m_szNickName = m_dataResult.get(i).m_szNickName.replace(m_szKey, CMTool.SetRedText(m_szKey));
							m_dataResult.get(i).m_szUserName = m_dataResult.get(i).m_szUserName.replace(m_szKey, CMTool.SetRedText(m_szKey));
						}
					}

					// For example, offset 0 plus a page of 10 makes the next request start at row
					// 10.
					m_nStartRow += list.size();
					m_adapter.notifyDataSetChanged();

					updateSuccessView();
					// This compares the rows in the page just received against the page size, so
					// loading more stops when a page holds fewer than m_nRowCount rows, for
					// example a page of 7.
					if(list.size() < m_nRowCount)
						m_list.setHasMoreData(false);
					m_list.onComplete();
				}
			}

			@Override
			public void onFailure(String error) {
				// On failure the offset and the data are left unchanged, so the next pull-to-load
				// asks for the same page again.
				updateSuccessView();
				m_list.onComplete();
			}
		});
	}

	private class SearchResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_dataResult.size();
		}

		@Override
		public Object getItem(int position) {
			return m_dataResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row ID is the user's ID.
			return m_dataResult.get(position).m_ulUserID;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no view to recycle. The holder stored in
			// the tag saves repeating the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.searchfriend_list_item, null);
				holder = new ViewHolder();
				holder.m_userHeader = convertView.findViewById(R.id.view_header);
				holder.m_textNickName = convertView.findViewById(R.id.text_nickname);
				holder.m_textStatus = convertView.findViewById(R.id.text_status);
				holder.m_textRegion = convertView.findViewById(R.id.text_region);
				holder.m_textTheme = convertView.findViewById(R.id.text_theme);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImsUserInfo imsUserInfo = m_dataResult.get(position);
			// Html.fromHtml is needed so that the highlight markup added in SearchFriend displays
			// instead of showing as raw tags.
			holder.m_textNickName.setText(Html.fromHtml(imsUserInfo.m_szNickName + "(" + imsUserInfo.m_szUserName + ")"));
			ImageLoaderUtil.setHeader(holder.m_userHeader, imsUserInfo);
			holder.m_textTheme.setText(imsUserInfo.m_szTheme);
			holder.m_textRegion.setText(String.format("%s %s", imsUserInfo.m_szProvince, imsUserInfo.m_szCity));
			return convertView;
		}

		private final class ViewHolder {
			public ImageView m_userHeader;
			public TextView m_textNickName;
			public TextView m_textStatus;
			public TextView m_textRegion;
			public TextView m_textTheme;
		}
	}
}
