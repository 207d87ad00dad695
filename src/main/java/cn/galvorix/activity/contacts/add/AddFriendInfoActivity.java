/*
 * Shows a form for sending either a friend request to a user or a join request to a group. The
 * "type" extra picks the mode: only the exact value "user" means a friend request, and anything
 * else, including a missing value, means a group request. The user or group passed in the intent
 * fills the header, name and theme, and the greeting field is prefilled. The right-hand send
 * button calls AddFriend or JoinGroup on the application; an "ok" reply shows a dialog that closes
 * the page. The friend group is picked in ChooseFriendGroupActivity and comes back as a
 * "USERGROUPID" event that updates m_nGroupId and its label.
 */
package cn.galvorix.activity.contacts.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class AddFriendInfoActivity extends BaseActivity {

	private String m_szType;
	private ImsUserInfo m_imsUserInfo;
	private ImsGroupInfo m_imsGroupInfo;
	private EditText m_editSearch;
	private RoundImageView m_imgHeaderView ;
	private TextView m_textName;
	/**
	 * Friend group sent with AddFriend; 0 means none picked yet and shows the default "我的好友"
	 * label. It is passed to the chooser so the current group can be ticked, and only
	 * onEventMainThread changes it.
	 */
	private long m_nGroupId=0;
	private String m_szGroupName;
	private LinearLayout m_layoutSetGroup;
	private TextView m_textTheme;
	private MyApplication m_application; // 全局Application
	private TextView m_textGroupName;

	@Override
	public int getMainLayout() {
		 return R.layout.activity_add_info;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		Intent intent = getIntent();
		// Both extras are read, but initViews uses the user info whenever it is present. The keys
		// must match the ones the launching pages use; AddGroupActivity puts the group under this
		// same key.
		m_imsUserInfo= (ImsUserInfo)intent.getParcelableExtra("cn.zhenghe.ImsUserInfo");			
		m_imsGroupInfo= (ImsGroupInfo)intent.getParcelableExtra("cn.zhenghe.ImsGroupInfo");			
		m_szType = intent.getStringExtra("type");
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// action_Right1 uses the same test, so the title and the request that is sent always
		// agree.
		if(StringUtils.isEmpty(m_szType)||!m_szType.equals("user")){
			setTitle("添加群");
		} else {
			setTitle("添加好友");	
		}
		setShowRight1(true);
		setTvRight1("发送");
		
		m_editSearch = (EditText)findViewById(R.id.edit_search);//问候语 
		// The 30-character limit also applies to setText, so the prefilled greeting below is cut
		// to 30 characters as well.
		m_editSearch.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		m_imgHeaderView = getViewById(R.id.view_header);
		m_textName = getViewById(R.id.text_name);
		m_layoutSetGroup =getViewById(R.id.layout_set_group);
		m_textTheme = getViewById(R.id.text_theme);
		m_textGroupName = getViewById(R.id.text_groupname);
		if(m_imsUserInfo != null){
			m_textTheme.setText(m_imsUserInfo.m_szTheme);
			// Names go through Html.fromHtml, so markup inside them is rendered rather than shown
			// as text.
			m_textName.setText(Html.fromHtml(m_imsUserInfo.m_szNickName));
			ImageLoaderUtil.setHeader(m_imgHeaderView, m_imsUserInfo);
			getViewById(R.id.layout_set_group_all).setVisibility(View.VISIBLE);//分组显示
			
		}else if(m_imsGroupInfo != null){
			m_textTheme.setText(m_imsGroupInfo.m_szTheme);
			m_textName.setText(Html.fromHtml(m_imsGroupInfo.m_szGroupName));
			 // A non-empty image stamp builds a URL from the group id, the stamp as "time" and the
			 // header value; otherwise the header value alone picks the image.
			 if(!StringUtils.isEmpty(m_imsGroupInfo.m_szGroupImage)){
		    	 String url = Cmd.HttpUrl+"v1/image/groupheadericon/"+m_imsGroupInfo.m_ulGroupID+"?time="+m_imsGroupInfo.m_szGroupImage+"&header="+m_imsGroupInfo.m_ulGroupHeader;
		    	 ImageLoaderUtil.setGroupHeader(m_imgHeaderView,m_imsGroupInfo.m_ulGroupHeader,url);
			 }else {
				 ImageLoaderUtil.setGroupHeader(m_imgHeaderView, m_imsGroupInfo.m_ulGroupHeader);
			 }
			// The friend group row is hidden for groups because JoinGroup takes no group id.
			getViewById(R.id.layout_set_group_all).setVisibility(View.GONE);//分组隐藏
			
		}
		
		CMTool.showSoftKeyBoard(this);

		// The cursor is moved to the end so the user can append to "我是" plus their own nickname.
		m_editSearch.setText("我是"+m_application.GetLocalUserInfo().m_szNickName);
		m_editSearch.setSelection(m_editSearch.getText().toString().length());
		
		// Only the 0 case gets its label here; any other id gets its name from onEventMainThread.
		if(m_nGroupId==0){
			m_textGroupName.setText("我的好友");
		}
		m_layoutSetGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AddFriendInfoActivity.this,ChooseFriendGroupActivity.class);
				// The choice comes back as an EventBus event, not as an activity result.
				intent.putExtra("groupid", m_nGroupId);//当前选择的分组id
				startActivity(intent);//跳转
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
				
			}
		});
	}

	@Override
	protected void loadData() {
		updateSuccessView();
		
	}
	/**
	 * Sends the greeting as a friend or join request. In both branches an "ok" reply opens a
	 * dialog whose confirm button finishes the page, and any other reply, a failure or an
	 * exception shows the same retry toast.
	 */
	@Override
	public void action_Right1(View v) {

		String szSayContent = m_editSearch.getText().toString();
		if(StringUtils.isEmpty(m_szType)||!m_szType.equals("user")){
			m_application.m_GroupMgrImpl.JoinGroup(m_imsGroupInfo.m_ulGroupID, m_imsGroupInfo.m_szGroupName, 
					szSayContent, new ResultStringCallBack() {
				
				@Override
				public void onSuccess(Map<String, String> infoMap) {

					try {
						// If the map has no "ret" entry, get returns null and equals throws; the
						// catch below turns that into the toast.
						if(infoMap.get("ret").equals("ok")){
							
							AlertDialog.Builder builder = new AlertDialog.Builder(AddFriendInfoActivity.this);
							builder.setMessage("已发送请求");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									finish();
								}

							});

							builder.create();
							builder.show();
							
						} else {
							toast("系统异常，请重试！");
						}
					}catch (Exception e) {
						toast("系统异常，请重试！");
					}
					
				}
				
				@Override
				public void onFailure(String msg) {
					toast("系统异常，请重试！");
				}
			});
		}else{
			// The friend request carries the greeting and m_nGroupId, which is 0 if the user never
			// opened the chooser.
			m_application.m_IMCImpl.AddFriend(m_imsUserInfo.m_ulUserID,szSayContent, m_nGroupId, new ResultStringCallBack() {

				@Override
				public void onSuccess(Map<String, String> inforMap) {
					try {
						if(inforMap.get("ret").equals("ok")){
							AlertDialog.Builder builder = new AlertDialog.Builder(AddFriendInfoActivity.this);
							builder.setMessage("好友请求已发送");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									finish();
								}

							});

							builder.create();
							builder.show();
							
						} else {
							toast("系统异常，请重试！");
						}
					}catch (Exception e) {
						toast("系统异常，请重试！");
					}
					
				}
				
				@Override
				public void onFailure(String msg) {
					toast("系统异常，请重试！");
					
				}
			});
		}

	}

	/**
	 * Handles only "USERGROUPID" events; the event's type holds the chosen friend group id. The
	 * name is looked up in the application's user group list. If no entry matches, the id still
	 * changes but the label keeps its previous text.
	 */
	@SuppressWarnings("unused")
	@Subscribe
	public void onEventMainThread(EventBaseModel model) {
		if (model != null && model.getMsg() != null) {
			if (model.getMsg().equals("USERGROUPID")) {
				m_nGroupId = model.getType();
				List<ImsGroupItem> m_data = m_application.GetUserGroupItem();
				for (int i = 0; i < m_data.size(); i++) {
					if (m_nGroupId == m_data.get(i).m_ulGroupID) {
						m_szGroupName = m_data.get(i).m_szGroupName;
						m_textGroupName.setText(m_szGroupName);
					}
				}
			}
		}
	}

}
