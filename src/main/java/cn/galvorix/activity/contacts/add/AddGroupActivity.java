/*
 * Searches groups by keyword and lists the results page by page in a pull-to-refresh list;
 * pressing the keyboard action with an empty field fetches the group rank instead. Both requests
 * return a list of CmdPacket. Each packet goes through OnC2SReceivedPacket and OnFetchSearchResult
 * into m_dataResult, and that list backs SearchResultAdapter. Tapping a row opens
 * SearchGroupInfoActivity, while the row's add button opens AddFriendInfoActivity in group mode.
 * The shared offset m_nStartRow decides whether a reply replaces the list or is appended to it.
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
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.ContactsViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 搜索群组
 */
public class AddGroupActivity extends BaseActivity {

	private SearchResultAdapter m_adapter;
	private List<ImsGroupInfo> m_dataResult;
	private MyApplication m_app;
	/**
	 * Set per packet: true for FETCH_GROUP_RANK and false for SEARCH_GROUP.
	 */
	private boolean m_flag;
	private PullRefreshListView m_list;
	private EditText	  m_editSearch;
	/**
	 * Used both as the search query and for highlighting matches in the row names.
	 */
	private String m_szKey = "";
	/**
	 * m_nStartRow is the paging offset. It is reset to 0 on refresh, and a request at offset 0
	 * replaces the list instead of appending. Each search reply advances it by the rows received.
	 */
	private int m_nStartRow=0;
	/**
	 * Page size; a reply shorter than this turns load-more off.
	 */
	private int m_nRowCount = 15;

	@Override
	public int getMainLayout() {
		return  R.layout.activity_add_group;
	}

	@Override
	protected void initVariables() {
		m_dataResult = new ArrayList<ImsGroupInfo>();
		m_app = (MyApplication)getApplication();
		m_adapter = new SearchResultAdapter();
		// The search key starts from the launching intent. Text typed into the field replaces
		// m_szKey when a search is triggered.
		m_szKey = getIntent().getStringExtra("key");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("添加群");
		m_list = (PullRefreshListView) findViewById(R.id.list_result);
		m_editSearch = (EditText)findViewById(R.id.edit_search);//问候语 
		m_list.setAdapter(m_adapter);
		m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            	// An empty field fetches the rank from offset 0 and leaves m_szKey unchanged, so
            	// later refreshes, load-more and highlighting still use the previous key.
            	// Returning true consumes the editor action.
            	if(m_editSearch.getText().toString().equals("")){
            		m_nStartRow = 0;
            		onFetchGroupRank();
            	} else {
            		m_szKey = m_editSearch.getText().toString();
            		refrech();
            	}
                return true;
            }
        });
		// Pulling down restarts the search at offset 0; pulling up continues from m_nStartRow with
		// the current key.
		m_list.setOnPullListener(new PullRefreshListView.OnPullListener() {
			@Override
			public void onRefresh() {
				refrech();
			}
			@Override
			public void onLoad() {
				SearchGroup();
			}
		});
		
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(AddGroupActivity.this, SearchGroupInfoActivity.class);
				Bundle bundle = new Bundle();
				// The row's group is passed under the same parcel key that AddFriendInfoActivity
				// reads.
				ImsGroupInfo groupInfo = (ImsGroupInfo) m_adapter.getItem(position);
				bundle.putParcelable("cn.zhenghe.ImsGroupInfo", groupInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			
		});
	}
	/**
	 * Resets the offset so the next reply clears the list before adding rows.
	 */
	private void refrech(){
		this.m_nStartRow = 0;
		SearchGroup();
	}
	
	@Override
	protected void loadData() {
		SearchGroup();
	}
	
	/**
	 * Only XNS_GROUP packets with SEARCH_GROUP or FETCH_GROUP_RANK are handled; any other packet
	 * is ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
    {
        String szXns = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXns.equals("XNS_GROUP"))
        {
            if (szCmd.equals("SEARCH_GROUP"))
            {
                m_flag = false;
                OnFetchSearchResult(InCmdPacket);
            }
            else if (szCmd.equals("FETCH_GROUP_RANK"))
            {
                m_flag = true;
                OnFetchSearchResult(InCmdPacket);
            }
        }
    }
	
	private void OnFetchSearchResult(CmdPacket inCmdPacket)
    {
        // A packet whose ret is "empty" adds no row.
        if(!inCmdPacket.GetAttrib("ret").equals("empty"))
        {
            ImsGroupInfo groupInfo = new ImsGroupInfo();
            m_app.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(inCmdPacket, groupInfo);
            // A group id already in the list returns early, so a group repeated on a later page
            // stays a single row and no refresh is triggered.
            for (ImsGroupInfo item : m_dataResult)
            {
                if (item.m_ulGroupID == groupInfo.m_ulGroupID)
                    return ;
            }
            
            // Groups for which GroupMgrImpl.GetGroupInfo returns an entry are left out, but the
            // adapter is still notified.
            if(m_app.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null)
           m_dataResult.add(groupInfo);
            m_adapter.notifyDataSetChanged();
        }
    }
	
	
	private void OnSearchGroup(){

		// The query carries the key, the offset, the page size and the local user id.
		Call<Object>call = UtilHttpRequest.getIContactsResource().SearchGroup(m_szKey, m_nStartRow, m_nRowCount, m_app.GetLocalUserID());
		ContactsViewModel.SearchGroup(this, call, new ResultArrayCallBack() {
			
			@SuppressWarnings("unused")
			@Override
			public void onSuccess(List infoList) {

				// Offset 0 means a new search, so old rows are cleared before the new packets are
				// added.
				if(m_nStartRow == 0){
					m_dataResult.clear();
					m_adapter.notifyDataSetChanged();
				}
				for (int j = 0 ; j < infoList.size(); j++) {
                     CmdPacket inCmdPacket = (CmdPacket) infoList.get(j);
					OnC2SReceivedPacket(inCmdPacket);
				}
				// The next page starts after the rows received. Fewer rows than the page size means
				// the last page has been reached, so load-more is turned off; a full page turns it on again.
				m_nStartRow += infoList.size();
				// Example: replies of 15 and then 7 packets move the offset 0→15→22, and load-more
				// is off after the second. The offset counts every packet received, including ones
				// skipped as empty, duplicate or already known.
				m_list.setHasMoreData(infoList.size() >= m_nRowCount);
				updateSuccessView();
				m_list.onComplete();
			}
			
			@SuppressWarnings("unused")
			@Override
			public void onFailure(String msg) {
				// The offset is not advanced, so the next load-more asks for the same page again.
				updateSuccessView();
				// 隐藏上拉加载更多
				m_list.onComplete();
				
			}
		});
	}
	
	/**
	 * Uses the same reply handler as the key search but does not advance m_nStartRow, change
	 * load-more, or call updateSuccessView or onComplete.
	 */
	private void onFetchGroupRank(){
		
		Call<Object>call = UtilHttpRequest.getIContactsResource().FetchGroupRank(m_nStartRow, m_nRowCount);
		ContactsViewModel.SearchGroup(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List infoList) {

				if(m_nStartRow == 0){
					m_dataResult.clear();
					m_adapter.notifyDataSetChanged();
				}
				for (int j = 0 ; j < infoList.size(); j++) {
                     CmdPacket inCmdPacket = (CmdPacket) infoList.get(j);
					OnC2SReceivedPacket(inCmdPacket);
				}
			
			}
			
			// A failure leaves the list as it is.
			@Override
			public void onFailure(String msg) {				
			}
		});
	}
	

	/**
	 * Single entry point for loadData, pull-to-refresh and load-more.
	 */
	private void SearchGroup(){
		OnSearchGroup();
	}

	/**
	 * Rows follow m_dataResult order, and each item id is the group id.
	 */
	private class SearchResultAdapter extends BaseAdapter {
		 
		public SearchResultAdapter(){
			super();
		}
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
			return m_dataResult.get(position).m_ulGroupID;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.searchgroup_list_item, null);
				holder = new ViewHolder();
				holder.m_textGroupName = (TextView) convertView
						.findViewById(R.id.text_groupname);
				holder.m_textType = (TextView) convertView
						.findViewById(R.id.text_type);
				holder.m_btnAddGroup =(TextView) convertView
						.findViewById(R.id.button_add_group);
				holder.m_imageIcon = (ImageView) convertView
						.findViewById(R.id.image_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ImsGroupInfo groupInfo = m_dataResult.get(position);
			String groupName = groupInfo.m_szGroupName;
			// Each occurrence of the key in the name is replaced by the markup CMTool.SetRedText
			// returns, and Html.fromHtml renders it; for example, key "ab" in "abcab" is marked
			// twice.
			if(!StringUtils.isEmpty(m_szKey))
	    			groupName = groupName.replace(m_szKey, CMTool.SetRedText(m_szKey));
			holder.m_textGroupName.setText(Html.fromHtml(groupName));
			holder.m_textType.setText(CMTool.getGroupType(groupInfo.m_ulGroupType));
			holder.m_btnAddGroup.setText("添加");
			
			if(!StringUtils.isEmpty(groupInfo.m_szGroupImage)){
		    	 // Uses the same header URL scheme as AddFriendInfoActivity.
		    	 String url = Cmd.HttpUrl+"v1/image/groupheadericon/"+groupInfo.m_ulGroupID+"?time="+groupInfo.m_szGroupImage+"&header="+groupInfo.m_ulGroupHeader;
		    	 ImageLoaderUtil.setGroupHeader(holder.m_imageIcon,groupInfo.m_ulGroupHeader,url);
			 }else {
				 ImageLoaderUtil.setGroupHeader(holder.m_imageIcon,groupInfo.m_ulGroupHeader);
			 }
			

			
			// The listener is set again on each bind, so a recycled row opens the group it
			// currently shows. The "group" type makes AddFriendInfoActivity send a join request.
			holder.m_btnAddGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddGroupActivity.this, AddFriendInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("cn.zhenghe.ImsGroupInfo", groupInfo);
					intent.putExtra("type", "group");
					intent.putExtras(bundle);
					jumpActivity(intent);
				}
			});
			
			
			
			return convertView;
		}

		/**
		 * Cached in the row view's tag so a recycled row skips the findViewById calls.
		 */
		private final class ViewHolder {
			public TextView m_textGroupName;
			public TextView m_textType;
			public TextView m_btnAddGroup;
			public ImageView m_imageIcon;
		}

	}
}
