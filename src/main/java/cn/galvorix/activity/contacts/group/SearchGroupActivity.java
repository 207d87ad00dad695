/*
 * Lets the user filter the locally held group list by name and open a group conversation from a
 * result. Each edit of the search box stores the text in m_szKey and calls SearchGroup.
 * SearchGroup clears m_dataResult, refills it from the group manager's items in OnSearchGroup, and
 * then tells the adapter to redraw. An empty or whitespace-only key lists every group; otherwise
 * only groups whose name contains the trimmed key are kept. The adapter reads m_dataResult and
 * m_szKey directly to highlight the key in each name, and a tapped row becomes a VIEW intent for
 * that group's conversation.
 */
package cn.galvorix.activity.contacts.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends BaseActivity {

	private MyApplication m_application;
	private PullRefreshListView m_list;//结果
	private EditText m_editSearch;
	/**
	 * Set from the "key" intent extra and replaced on every edit; both the name filter and the row
	 * highlighting read it.
	 */
	private String m_szKey="";//用来搜索关键字
	private SearchResultAdapter m_adapter;
	/**
	 * Shared between the search and the adapter: SearchGroup rebuilds it, and getCount, getItem
	 * and getView index into it.
	 */
	private List<ImsGroupInfo> m_dataResult;//结果数据
	/**
	 * 在资源文件中,定义好布局文件的资源id并实现此抽象类
	 *
	 * @return 资源id
	 */
	@Override
	public int getMainLayout() {
		return R.layout.activity_add_group;
	}

	@Override
	protected void initVariables() {
		m_application=(MyApplication)getApplication();
		m_dataResult=new ArrayList<>();
		m_adapter=new SearchResultAdapter();
		// loadData later runs the first search with this key before the user has typed anything.
		m_szKey=getIntent().getStringExtra("key");
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_list=(PullRefreshListView)findViewById(R.id.list_result);
		m_editSearch=(EditText)findViewById(R.id.edit_search);
		setTitle("搜索群");
		m_list.setAdapter(m_adapter);
		m_editSearch.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit stores the typed text as m_szKey and re-runs the search.
				m_szKey=s.toString();
				SearchGroup();
			}
		});
		// Pull-to-refresh and load-more are turned off because the whole result is built from
		// memory in one pass.
		m_list.setPullLoadEnabled(false);
		m_list.setPullRefreshEnable(false);
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImsGroupInfo imsGroupInfo=(ImsGroupInfo)parent.getItemAtPosition(position);
				Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
						.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
						.appendQueryParameter("targetId", imsGroupInfo.m_ulGroupID + "")
						.appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
				Intent intentGroup = new Intent("android.intent.action.VIEW", uri);
				intentGroup.putExtra("isGroup",true);
				jumpActivity(intentGroup);
			}
		});
	}

	@Override
	protected void loadData() {
		SearchGroup();
	}
	/**
	 * 在所有群中搜索
	 */
	private void OnSearchGroup(){
		// When the manager returns null, nothing is added, but the view is still marked as loaded
		// below.
		if (m_application.m_GroupMgrImpl.GetGroupItem()!=null){
			String szGroupName=m_szKey.trim();
			// Worked example: the key " ab " is trimmed to "ab", so "lab team" matches; "AB team"
			// does not, because contains is case-sensitive.
			if (szGroupName.equals("")){
				m_dataResult.addAll(m_application.m_GroupMgrImpl.GetGroupItem());
			}else{
				for (ImsGroupInfo imsGroupInfo:m_application.m_GroupMgrImpl.GetGroupItem()){
					if (imsGroupInfo.m_szGroupName.contains(szGroupName)){
						m_dataResult.add(imsGroupInfo);
					}
				}
			}
		}
		updateSuccessView();
	}

	/**
	 * 获取搜索结果
	 */
	private void SearchGroup(){
		// OnSearchGroup only appends, so clearing first stops results from piling up across edits.
		m_dataResult.clear();
		OnSearchGroup();
		m_adapter.notifyDataSetChanged();
	}
	/**
	 * 群搜索结果适配器
	 */
	private class SearchResultAdapter extends BaseAdapter
	{
		public SearchResultAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return m_dataResult.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_dataResult.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The group id is used as the row id, which onItemClick receives as its id argument.
			return m_dataResult.get(position).m_ulGroupID;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item, null);
				holder = new ViewHolder();
				holder.m_groupHeader = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.m_textGroupName = (TextView)convertView.findViewById(R.id.text_groupname);
				holder.m_textType=(TextView)convertView.findViewById(R.id.text_type);
				holder.m_btnAdd=(TextView)convertView.findViewById(R.id.button_add_group);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			ImsGroupInfo m_groupInfo=m_dataResult.get(position);
			if (!StringUtils.isEmpty(m_szKey)){
				String groupName=m_groupInfo.m_szGroupName;
				// Every occurrence of the untrimmed key in the name is replaced with
				// CMTool.SetRedText's markup, and the string is then parsed as HTML.
				holder.m_textGroupName.setText(Html.fromHtml(groupName.replace(m_szKey, CMTool.SetRedText(m_szKey))));
			}else{
				holder.m_textGroupName.setText(m_groupInfo.m_szGroupName);
			}
			// The add button from the shared row layout is hidden, because rows here only open
			// conversations.
			holder.m_btnAdd.setVisibility(View.GONE);
			holder.m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
			if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)){
				// For group 7 with image value "123" and header 2, this gives HttpUrl +
				// "v1/image/groupheadericon/7?time=123&header=2".
				String url= Cmd.HttpUrl+"v1/image/groupheadericon/"+m_groupInfo.m_ulGroupID+"?time="
						+m_groupInfo.m_szGroupImage+"&header="+m_groupInfo.m_ulGroupHeader;
				ImageLoaderUtil.setGroupHeader(holder.m_groupHeader, m_groupInfo.m_ulGroupHeader, url);
			}else{
				// Without an image value, the header is set from m_ulGroupHeader alone and no URL
				// is built.
				ImageLoaderUtil.setGroupHeader(holder.m_groupHeader, m_groupInfo.m_ulGroupHeader);
			}
			return convertView;
		}

		private final class ViewHolder
		{
			public ImageView m_groupHeader;
			public TextView m_textGroupName;
			private TextView m_textType;
			public TextView m_btnAdd;
		}
	}
}
