/*
 * Shows the user's contact groups from the fourth entry onward and lets the user add a group,
 * rename one by tapping its name, or delete an empty one through a per-row button. Each change
 * goes to the server through m_IMCImpl. When the reply's "ret" is "ok", a CmdPacket describing the
 * change is passed to the application's OnC2SReceivedPacket, and then the screen's own list and
 * adapter are updated. Row position p is paired with application group index p+3. The rows first
 * hold the same item objects as the application list. The m_bIsChanged flag on each item decides
 * which row shows its delete button.
 */
package cn.galvorix.activity.contacts.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.listener.ResultMapCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupItem;
import cn.galvorix.model.ImsUserItem;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Screen that hosts the group list and the add, rename and delete dialogs; the row logic lives in
 * the inner adapter.
 */
public class ManagerUserGroupActivity extends BaseActivity {

	private LinearLayout m_layoutAdd;
	private ListView m_listGroup;
	private MyApplication m_application;
	/**
	 * Rows shown by the adapter; the rename and delete handlers read application entry position+3
	 * for the row at position.
	 */
	private List<ImsGroupItem> m_listUserGroupItems;
	/**
	 * Name typed in the add dialog, kept in a field so the asynchronous success callback can read
	 * it again.
	 */
	private String m_szUserGroupName;

	private MyAdapter m_adapter;

	public int getMainLayout() {
		return R.layout.activity_manage_group;
	}
    protected void initVariables() {
    	// The adapter gets the activity as its context, so rows inflate with the activity.
    	m_application = (MyApplication) getApplication();
    	m_adapter = new MyAdapter(this);

    }
	@Override
	public void finish() {
		// The transition is set right after finishing, so closing slides the screen downward.
		super.finish();
		overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
	}
	protected void initViews(Bundle savedInstanceState) {
		m_layoutAdd=(LinearLayout)findViewById(R.id.layout_add);
		m_listGroup = (ListView)findViewById(R.id.list_group_manager);
		setTitle("分组管理");
		setTvRight1("完成");
		setShowRight1(true);
		setShowBack(false);
		TextView tv_addtitle=(TextView)findViewById(R.id.text_add);
		tv_addtitle.setText("添加分组");
		ImsGroupItem imsGroupItem;
		m_listUserGroupItems = new ArrayList<ImsGroupItem>();
		// Only the groups from index 3 onward are listed for editing
		int lnum = m_application.GetUserGroupItem().size();
		for (int i=3;i<lnum;i++){
			imsGroupItem = m_application.GetUserGroupItem().get(i);
			// Cleared so that no row opens with its delete button showing.
			imsGroupItem.m_bIsChanged=false;
			m_listUserGroupItems.add(imsGroupItem);
		};
		m_listGroup.setAdapter(m_adapter);
	
		m_layoutAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_edit,  
						(ViewGroup) findViewById(R.id.dialog_edit));
				final EditText input = (EditText) layout.findViewById(R.id.edittext_add);
				// The filter caps typed or pasted text at 10 characters; the length check in the
				// dialog repeats the same limit.
				InputFilter[] filters = {new InputFilter.LengthFilter(10)};
				input.setFilters(filters);
				input.setHint("最多10字");
				AlertDialog.Builder builder = new AlertDialog.Builder(ManagerUserGroupActivity.this);
				builder.setTitle("输入要添加的分组名").setView(layout); 
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {            
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						m_szUserGroupName = input.getText().toString();
						if (m_szUserGroupName.length()>10){
							toast("群组长度不能超过10个字");
							return;
						}
						// The new name is compared, case-sensitively, against every application
						// group, including the first three, and a match stops before any server
						// call.
						if (m_szUserGroupName!=null) {
							for (ImsGroupItem groupitem: m_application.GetUserGroupItem()) {
								if (groupitem.m_szGroupName.equals(m_szUserGroupName)) {
									toast("已存在该分组");
									return;
								}
							}
							// Creation passes 0L as the group id, while rename uses this same call
							// with an existing id.
							m_application.m_IMCImpl.AddUserGroup(m_szUserGroupName, 0L, MyApplication.m_szSessionId, new ResultMapCallBack() {

								@Override
								public void onSuccess(Map<String, Object> map) {
									try{
										if (((String) map.get("ret")).equals("ok")){
											// The local user id fills both user slots of the
											// packet, which carries the new name and the id from
											// the reply.
											CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "GROUP_ITEM", m_application.GetLocalUserID(), m_application.GetLocalUserID());
											OutCmdPacket.PutAttrib("groupname", m_szUserGroupName);
											// The id arrives boxed as a Double and is narrowed
											// through double to int, so 57.0 becomes 57; a value
											// of another type throws, and the catch below reports
											// it.
											OutCmdPacket.PutAttribUL("groupid", (int)(double)((Double)map.get("groupid")));
											m_application.OnC2SReceivedPacket(OutCmdPacket);
											toast("创建分组成功");
											// The new group's id is read back from the application
											// list rather than from the reply; this assumes
											// OnC2SReceivedPacket just appended it, so the last
											// entry sits at index size()+3, three places past
											// this screen's own list.
											ImsGroupItem imsNewAddGroup = new ImsGroupItem(m_application.GetUserGroupItem().get(m_listUserGroupItems.size()+3).m_ulGroupID, m_szUserGroupName);
											m_listUserGroupItems.add(imsNewAddGroup);
											m_adapter.notifyDataSetChanged();
										} else {
											toast("系统异常，请重试！");
										}
									} catch (Exception e){
										// Also catches a missing "ret" or "groupid" entry, since
										// those give a null dereference or a bad cast.
										toast("系统异常，请重试！");
									}
								}

								@Override
								public void onFailure(String error) {
									toast("系统异常，请重试！");
								}
							});
						}
					} 
				});      
				builder.setNegativeButton("取消", null);           
				builder.show();
			}
		});
	}
	protected void loadData() {
		updateSuccessView();
	}

	public void action_Right1(View v) {
		// The "完成" button on the right of the title bar closes the screen through onBtnCancel.
		onBtnCancel();
	}

	/**
	 * Binds each group row, wiring three click targets: the delete icon toggles the delete button,
	 * the name opens a rename dialog, and the delete button removes the group.
	 */
	public class MyAdapter extends BaseAdapter {

		/**
		 * Defaults to the application context and is replaced when the activity is passed to the
		 * constructor.
		 */
		Context context=getApplication();
		boolean isShown=false;

		public MyAdapter(){
		}

		public MyAdapter(Context context){
			this.context=context;
		}

		@Override
		public int getCount() {

			return m_listUserGroupItems.size();
		}

		@Override
		public Object getItem(int position) {

			return m_listUserGroupItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; its child views are
			// cached in a ViewHolder stored as the tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_manager_group, null);
				viewHolder.strName=(TextView) convertView.findViewById(R.id.text_groupname);
				viewHolder.imgDelete=(ImageView) convertView.findViewById(R.id.img_delete);
				viewHolder.layoutName = (LinearLayout) convertView.findViewById(R.id.layout_groupname);
				viewHolder.layoutCancel=(Button)convertView.findViewById(R.id.layout_cancel);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}

			// Final so that the row's listeners capture the item bound at this position.
			final ImsGroupItem imsGroupItem = (ImsGroupItem)getItem(position);

			viewHolder.strName.setText(imsGroupItem.m_szGroupName);
			final ViewHolder holder = viewHolder;
			viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the tapped row's flag and clears all the others, so at most one row is
					// marked: with A set, tapping B's icon clears A and sets B, and tapping B
					// again clears both.
					for (ImsGroupItem groupItem : m_listUserGroupItems){
						if (groupItem.equals(imsGroupItem)) {
							groupItem.m_bIsChanged = !groupItem.m_bIsChanged;
						} else {
							groupItem.m_bIsChanged = false;
						}
					}
					m_adapter.notifyDataSetChanged();
				}
			});
			viewHolder.layoutName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyAdapter.this.notifyDataSetChanged();
					boolean bIsEdittable = false;
					// Any open delete button is closed first; if one was open, the tap only
					// dismisses it and no rename dialog appears.
					for (ImsGroupItem groupItem : m_listUserGroupItems){
						if (groupItem.m_bIsChanged){
							bIsEdittable=true;
						}
						groupItem.m_bIsChanged = false;
					}
					if (!bIsEdittable) {
						LayoutInflater inflater = getLayoutInflater();  
						View layout = inflater.inflate(R.layout.dialog_edit,  
								(ViewGroup) findViewById(R.id.dialog_edit));
						final EditText input = (EditText) layout.findViewById(R.id.edittext_add);
						// The dialog starts with the current name, trimmed, and the cursor placed
						// at its end.
						input.setText(holder.strName.getText().toString().trim());
						input.setSelection(holder.strName.getText().toString().trim().length());
						input.setHint("最多10字");
						InputFilter[] filters = {new InputFilter.LengthFilter(10)};
						input.setFilters(filters);
						AlertDialog.Builder builder = new AlertDialog.Builder(ManagerUserGroupActivity.this);
						builder.setTitle("输入新组名").setView(layout); 
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {            
							@Override
							public void onClick(DialogInterface dialog, int which) {
								final String UserGroupName = input.getText().toString();
								if (UserGroupName.length()>10){
									toast("群组长度不能超过10个字");
									return;
								}
								// Unlike creation, rename needs a non-empty name.
								if (UserGroupName!=null && !UserGroupName.equals("")) {
									for (ImsGroupItem groupitem: m_application.GetUserGroupItem()) {
										if (groupitem.m_szGroupName.equals(UserGroupName)) {
											// A match ends the dialog without a server call; the
											// warning shows only when the match is another group,
											// so keeping the same name does nothing.
											if (!imsGroupItem.m_szGroupName.equals(groupitem.m_szGroupName))
												toast("已存在该分组");
											return;
										}
									}
									// Rename reuses AddUserGroup, passing the existing group id
									// from application index position+3.
									m_application.m_IMCImpl.AddUserGroup(UserGroupName, m_application.GetUserGroupItem().get(position+3).m_ulGroupID, MyApplication.m_szSessionId, new ResultMapCallBack() {

										@Override
										public void onSuccess(Map<String, Object> map) {
											try {
												if (((String) map.get("ret")).equals("ok")){
													CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "UPDATE_GROUP", m_application.GetLocalUserID(), m_application.GetLocalUserID());
													OutCmdPacket.PutAttribUL("groupid", m_application.GetUserGroupItem().get(position+3).m_ulGroupID);
													OutCmdPacket.PutAttrib("groupname", UserGroupName);
													m_application.OnC2SReceivedPacket(OutCmdPacket);
													toast("修改组名成功");
													// The name is written to both the application entry
													// and the row item, which are the same object for
													// rows loaded at start.
													m_application.GetUserGroupItem().get(position+3).m_szGroupName = UserGroupName;
													((ImsGroupItem) getItem(position)).m_szGroupName = UserGroupName;
													m_adapter.notifyDataSetChanged();
												} else {
													toast("系统异常，请重试！");
												}
											} catch (Exception e){
												toast("系统异常，请重试！");
											}
										}

										@Override
										public void onFailure(String error) {
											toast("系统异常，请重试！");
										}
									});

								}
							} 
						});      
						builder.setNegativeButton("取消", null);           
						builder.create();  
						builder.show();  
					}

				}
			});
			viewHolder.layoutCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fetches the users of the group at application index position+3, to check
					// that the group is empty.
					List<ImsUserItem> list = m_application.m_IMCImpl.GetUserItemList(m_application.GetUserGroupItem().get(position+3).m_ulGroupID);
					isShown = false;
					if (m_application.GetUserGroupItem() != null) {
						// A group that still contains users cannot be deleted
						for (ImsUserItem item : list) {
							toast("该分组下存在用户，不能删除。");
							holder.layoutCancel.setVisibility(View.GONE);
							return;
						}
					}
					// The id is copied into a final local so the delete callback can use it.
					final long groupid = m_application.GetUserGroupItem().get(position+3).m_ulGroupID;
					m_application.m_IMCImpl.DeleteUserGroup(groupid, MyApplication.m_szSessionId, new ResultStringCallBack() {

						@Override
						public void onSuccess(Map<String, String> map) {
							try{
								if (map.get("ret").equals("ok")){
									CmdPacket OutCmdPacket = new CmdPacket("XNS_IM", "DELETE_GROUP", m_application.GetLocalUserID(), m_application.GetLocalUserID());
									OutCmdPacket.PutAttribUL("groupid", groupid);
									m_application.OnC2SReceivedPacket(OutCmdPacket);
									// After the server agrees and the packet is applied, only this
									// screen's row item is removed by object.
									m_listUserGroupItems.remove(m_listUserGroupItems.get(position));
									m_adapter.notifyDataSetChanged();
									toast("删除分组成功");
								} else {
									toast("系统异常，请重试！");
								}
							}catch (Exception e){
								toast("系统异常，请重试！");
							}

						}

						@Override
						public void onFailure(String error) {
							toast("系统异常，请重试！");
						}
					});
				}
			});

			// Visibility is set on every bind because a recycled view would otherwise keep the
			// previous row's state.
			if (imsGroupItem.m_bIsChanged){
				viewHolder.layoutCancel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layoutCancel.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches the four child views of a row so getView skips findViewById on recycled views.
		 */
		public class ViewHolder{
			private TextView strName;
			private ImageView imgDelete;
			private LinearLayout layoutName;
			private Button layoutCancel;
		}

	}
}
