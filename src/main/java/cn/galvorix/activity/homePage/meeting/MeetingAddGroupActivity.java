/*
 * Shows the groups linked to a meeting and lets the user open or join each one. initGroupDetail
 * collects group IDs from the "groupid" and "grouplist" extras, encodes them with StringToJson and
 * requests their base info. Each returned packet passes through OnC2SReceivedPacket to
 * FetchGroupBaseinfo, which turns it into an ImsGroupInfo and appends it to m_dataResult unless
 * that ID is already listed. SearchResultAdapter renders m_dataResult. A row's action depends on
 * whether the application's group manager already knows the group. initVariables must run before
 * initViews, because initViews attaches m_adapter and the fetch callback uses m_application.
 */
package cn.galvorix.activity.homePage.meeting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.add.AddFriendInfoActivity;
import cn.galvorix.activity.contacts.add.SearchGroupInfoActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.MeetingViewModel;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MeetingAddGroupActivity extends BaseActivity {
	/**
	 * Group ID from the "groupid" extra; 0 means none was passed, and it is then left out of the
	 * request.
	 */
	private long m_ulGroupID;
	private String m_szGroupList;
	private MyApplication m_application;
	/**
	 * IDs to request, in order: the single groupid first, then the JSON values. It may hold
	 * duplicates, which FetchGroupBaseinfo drops by ID when results arrive.
	 */
	private List<Long> m_groupIDList   = new ArrayList<Long>();
	/**
	 * Rows behind the adapter, one per distinct group ID, in the order they arrive.
	 */
	private List<ImsGroupInfo> m_dataResult = new ArrayList<>();
	private ListView m_list;

	private SearchResultAdapter m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getMainLayout() {
		return R.layout.activity_meeting_add_group;
	}


	/**
	 * Gathers the IDs and starts the fetch; results come back through the callback, one CmdPacket
	 * per list element.
	 */
	private void initGroupDetail(){
		m_ulGroupID = getIntent().getLongExtra("groupid",0);
		m_szGroupList = getIntent().getStringExtra("grouplist");
		if(m_ulGroupID != 0)
			m_groupIDList.add(m_ulGroupID);

		// Each value of the JSON object is read as a group ID and keys are ignored. For example
		// {"a":"12","b":""} adds 12 and skips the empty value. Malformed JSON is logged and leaves
		// only the single groupid.
		if(!m_szGroupList.isEmpty()){
			try {
				JSONObject jsonObject = new JSONObject(m_szGroupList);
				Iterator iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String  key = (String)iterator.next();
					String  value = jsonObject.getString(key);
					if(!value.isEmpty()){
						long ulGroupID = Long.valueOf(value).longValue();
						m_groupIDList.add(ulGroupID);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Call<Object> call = UtilHttpRequest.getIMeetingResource().FetchMeetingGroup(StringToJson(m_groupIDList));
		MeetingViewModel.FetchMeetingGroup(this, call, new ResultArrayCallBack() {
			@Override
			public void onSuccess(List list) {
				for (int i = 0; i < list.size(); i++) {
					CmdPacket cmdPacket = (CmdPacket)list.get(i);
					MeetingAddGroupActivity.this.OnC2SReceivedPacket(cmdPacket);
				}
			}

			// On failure nothing is added, so the list keeps whatever rows it already had.
			@Override
			public void onFailure(String error) {
			}
		});
	}
    /**
     * Dispatches on namespace and command; any packet other than a group base-info reply is
     * ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String	szXNS = InCmdPacket.GetXns();
        String	szCmd = InCmdPacket.GetCmd();
		if( szXNS.equals( "XNS_GROUP" ) && szCmd.equals( "FETCH_GROUP_BASEINFO" ) ) {
			FetchGroupBaseinfo(InCmdPacket);
		}
    }
	@Override
	protected void initVariables() {
		m_application = (MyApplication)this.getApplication();
		
		m_adapter = new SearchResultAdapter();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle("会议群");
		m_textBack.setVisibility(View.VISIBLE);
		m_list = (ListView)findViewById(R.id.list_result);

		// Starts the fetch before the adapter is attached; rows that arrive later appear through
		// notifyDataSetChanged on the same adapter.
		initGroupDetail();
		m_list.setAdapter(m_adapter);
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Groups unknown to the group manager open the group-info page with the parcelled
				// ImsGroupInfo; known groups open their conversation.
				ImsGroupInfo imsGroupInfo = (ImsGroupInfo)m_adapter.getItem(arg2);

				if (m_application.m_GroupMgrImpl.GetGroupInfo(imsGroupInfo.m_ulGroupID) == null) {
					Intent intent = new Intent(MeetingAddGroupActivity.this,SearchGroupInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("cn.zhenghe.ImsGroupInfo", imsGroupInfo);
					intent.putExtras(bundle);
					jumpActivity(intent);

				} else {
					Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
							.appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
							.appendQueryParameter("targetId", "" + imsGroupInfo.m_ulGroupID)
							.appendQueryParameter("title", imsGroupInfo.m_szGroupName).build();
					Intent intentGroup = new Intent("android.intent.action.VIEW", uri);
					intentGroup.putExtra("isGroup", true);
					jumpActivity(intentGroup);
				}
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
	}

	/**
	 * Decodes the packet into a fresh ImsGroupInfo, then drops it if a row with the same ID is
	 * already listed. Duplicate IDs in m_groupIDList, or repeated replies, therefore give one row
	 * each.
	 */
	private void FetchGroupBaseinfo(CmdPacket cmdPacket){
		ImsGroupInfo groupInfo = new ImsGroupInfo();
		m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupInfo(cmdPacket,groupInfo);
		for(ImsGroupInfo imsGroupInfo:m_dataResult){
			if(imsGroupInfo.m_ulGroupID == groupInfo.m_ulGroupID){
				return;
			}
		}

		m_dataResult.add(groupInfo);
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Builds "{index:id,...}" with zero-based indexes as keys and nothing quoted. For example [5,
	 * 7] gives "{0:5,1:7}" and an empty list gives "{}". The last element is written without a
	 * trailing comma.
	 */
	public String StringToJson(List<Long> groupList){
		StringBuffer sBuffer = new StringBuffer("{");
		for(int i=0;i<groupList.size();i++){
			if(i==groupList.size()-1){
				sBuffer.append(""+String.format("%d:%s",i,groupList.get(i)));
			}else{
				sBuffer.append(""+String.format("%d:%s,",i,groupList.get(i)));
			}
		}
		sBuffer.append("}");
		return sBuffer.toString();
	}

	private class SearchResultAdapter extends BaseAdapter {
		public SearchResultAdapter() {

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
			// The group ID serves as the row ID.
			return m_dataResult.get(position).m_ulGroupID;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Inflates and looks up the row's views once; recycled rows get them back from the
			// tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.searchgroup_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.m_textGroupName = (TextView)convertView.findViewById(R.id.text_groupname);
				viewHolder.m_textType = (TextView)convertView.findViewById(R.id.text_type);
				viewHolder.m_btnAddGroup = (TextView)convertView.findViewById(R.id.button_add_group);

				viewHolder.m_imageIcon = (ImageView)convertView.findViewById(R.id.image_icon);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final ImsGroupInfo groupInfo  = m_dataResult.get(position);
			viewHolder.m_textGroupName.setText(groupInfo.m_szGroupName);
			viewHolder.m_textType.setText(CMTool.getGroupType(groupInfo.m_ulGroupType));

			if (!StringUtils.isEmpty(groupInfo.m_szGroupImage)) {
				// Icon URL with the stored image value as the time parameter and the header value
				// as header, e.g. group 1001 gives
				// .../v1/image/groupheadericon/1001?time=<image>&header=<header>.
				String url = Cmd.HttpUrl+"v1/image/groupheadericon/"+groupInfo.m_ulGroupID+"?time="+groupInfo.m_szGroupImage+"&header="+groupInfo.m_ulGroupHeader;
				ImageLoaderUtil.setGroupHeader(viewHolder.m_imageIcon,groupInfo.m_ulGroupHeader,url);
			} else {
				// With no stored image, only the header value is used.
				ImageLoaderUtil.setGroupHeader(viewHolder.m_imageIcon,groupInfo.m_ulGroupHeader);
			}

			//尚未加入的群才显示添加按钮
			if (m_application.m_GroupMgrImpl.GetGroupInfo(groupInfo.m_ulGroupID) == null) {
				viewHolder.m_btnAddGroup.setVisibility(View.VISIBLE);
				viewHolder.m_btnAddGroup.setText("添加");
				viewHolder.m_btnAddGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MeetingAddGroupActivity.this,AddFriendInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("cn.zhenghe.ImsGroupInfo", groupInfo);
						intent.putExtra("type","group");
						intent.putExtras(bundle);
						jumpActivity(intent);
					}
				});

			} else {
				// Hidden explicitly because a recycled row may still show the button it had for a
				// group not yet joined.
				viewHolder.m_btnAddGroup.setVisibility(View.GONE);
			}

			return convertView;
		}

		private final class ViewHolder {
			public TextView m_textGroupName;

			public TextView m_textType;

			public TextView m_btnAddGroup;

			public ImageView m_imageIcon;
		}

	}




}
