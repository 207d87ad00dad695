/*
 * Lets the user list, add, rename and delete the sub-venues (meeting places) of the meeting whose
 * ID arrives in the "meetingid" extra. Places live in m_listPlaceItems, which the inner adapter
 * reads directly, so every change to that list is followed by notifyDataSetChanged. Adding and
 * renaming both go through add(), which sends "-1" as the place ID for a new place and the
 * existing ID for a rename. Deletion goes to deleteMeetingPlace from a row's delete button, and
 * XNS_IM/FETCH_MEETING_PLACE packets append places one at a time. Each place's m_bIsChanged flag
 * decides whether its row shows that delete button.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsMeetingPlace;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class MeetingPlaceManagerActivity extends BaseActivity {
	private MyAdapter m_adapter;
	private LinearLayout m_layoutAdd;
	private ListView m_listGroup;

	/**
	 * Shared by the adapter, the dialogs and the network callbacks.
	 */
	private List<ImsMeetingPlace> m_listPlaceItems;
	private MyApplication m_application;
	/**
	 * Zero means the extra was absent, which makes initVariables finish the activity.
	 */
	private long m_ulMeetingID;
	private String m_szUserGroupName;

	@Override
	public int getMainLayout() {
		return R.layout.activity_manage_group;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) this.getApplication();
		m_adapter = new MyAdapter(this);
		m_listPlaceItems = new ArrayList<ImsMeetingPlace>();
		// getLongExtra falls back to 0L, so a missing extra lands in the check below.
		m_ulMeetingID = this.getIntent().getLongExtra("meetingid", 0L);
		if (m_ulMeetingID == 0){
			toast("系统异常，请稍候重试！");
			finish();
		}
	}

	@Override
	public void action_Right1(View v) {
		onBtnCancel();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_layoutAdd = (LinearLayout) findViewById(R.id.layout_add);
		m_listGroup = (ListView) findViewById(R.id.list_group_manager);
		setTitle("会场管理");
		m_listGroup.setAdapter(m_adapter);

		m_layoutAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final EditText editText = new EditText(MeetingPlaceManagerActivity.this);
				AlertDialog.Builder builder = new AlertDialog.Builder(MeetingPlaceManagerActivity.this);
				builder.setTitle("输入要添加的分会场：");
				builder.setView(editText);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						m_szUserGroupName = editText.getText().toString();
						// Empty input is ignored. The duplicate test is an exact equals with no
						// trim, so "Hall A " is accepted next to "Hall A".
						if (null != m_szUserGroupName && !m_szUserGroupName.equals("")) {
							for (ImsMeetingPlace place : m_listPlaceItems) {
								if (place.m_szMeetingPlace.equals(m_szUserGroupName)) {
									toast("已存在该分会场");
									return;
								}
							}
							// 新增分会场与修改分会场走同一接口
							add(m_szUserGroupName, "-1");
						}
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
	}

	// 新增分会场（szPlaceID 为 "-1"）或修改已有分会场
	private void add(final String szPlaceName, final String szPlaceID) {
		// The meeting ID is sent as its decimal string. szPlaceID is the "-1" sentinel for a new
		// place or an existing ID for a rename.
		Call<Object> call = UtilHttpRequest.getIMeetingResource().AddMeetingPlace(szPlaceName, m_ulMeetingID + "", szPlaceID);
		UtilModel.FetchMap(this, call, new ResultStringCallBack() {

			@Override
			public void onSuccess(Map<String, String> map) {
				String ret = map.get("ret");
				if (ret != null && ret.equals("OK")) 
				{
					String placeID = map.get("placeid");
					// The server returns the place's ID. A new place comes back with an ID other
					// than "-1", e.g. "42", so it is appended with that ID, and placeid must then
					// parse as a long. A rename returns its own ID, so nothing is appended because
					// the rename dialog already updated the row.
					if (!szPlaceID.equals(placeID))
					{
						ImsMeetingPlace imsMeetingPlace = new ImsMeetingPlace();
						imsMeetingPlace.m_szMeetingPlace = szPlaceName;
						imsMeetingPlace.m_ulPlaceID = Long.parseLong(placeID);
						m_listPlaceItems.add(imsMeetingPlace);
						m_adapter.notifyDataSetChanged();
					}
				}else {
					// The "-1" sentinel picks the add or the modify wording. A transport failure
					// below uses the same choice.
					if (szPlaceID.equals("-1")) {
						toast("添加分会场失败,请稍候重试！");
					}
					else {
						toast("修改分会场失败,请稍候重试！");
					}
				}
			}

			@Override
			public void onFailure(String string) {
				if (szPlaceID.equals("-1")) {
					toast("添加分会场失败,请稍候重试！");
				}
				else {
					toast("修改分会场失败,请稍候重试！");
				}
			}  
		});
	}

	@Override
	protected void loadData() {
		FetchMeetingPlaceList();
		updateSuccessView();
	}

	/**
	 * Only the XNS_IM namespace with the FETCH_MEETING_PLACE command is handled. Every other
	 * packet is ignored.
	 */
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("FETCH_MEETING_PLACE")) {
				OnFetchMeetingPlace(InCmdPacket);
			}
		}
	}

	private void FetchMeetingPlaceList() {
	}

	private void OnFetchMeetingPlace(CmdPacket InCmdPacket) {
		ImsMeetingPlace imsMeetingPlace = new ImsMeetingPlace();
		// A fresh object is filled from the packet. No duplicate check is made here, so a repeated
		// packet gives a second row.
		m_application.m_IMCImpl.PopCmdPacketToImsMeetingPlace(InCmdPacket, imsMeetingPlace);
		// Appends the place and notifies the adapter so the new row shows.
		m_listPlaceItems.add(imsMeetingPlace);
		m_adapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter {

		/**
		 * The application context is used only until the one-argument constructor replaces it with
		 * the activity.
		 */
		Context context = getApplication();

		public MyAdapter() {
		}

		public MyAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return m_listPlaceItems.size();
		}

		@Override
		public Object getItem(int position) {
			return m_listPlaceItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The ID is the row position, not the place ID, so it shifts after a deletion.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// Rows are recycled. The holder saves the child lookups, and the listeners are
			// attached again on every call because a reused row may now show a different place.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_manager_group, null);
				viewHolder.strName = (TextView) convertView
						.findViewById(R.id.text_groupname);
				viewHolder.imgDelete = (ImageView) convertView
						.findViewById(R.id.img_delete);
				viewHolder.layoutName = (LinearLayout) convertView
						.findViewById(R.id.layout_groupname);
				viewHolder.layoutCancel = (Button) convertView
						.findViewById(R.id.layout_cancel);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ImsMeetingPlace imsMeetingPlace = (ImsMeetingPlace) getItem(position);
			viewHolder.strName.setText(imsMeetingPlace.m_szMeetingPlace);
			final ViewHolder viewHolder2 = viewHolder;
			// Toggles this row's flag and clears all others. With A flagged, tapping B leaves A
			// false and B true, and tapping B again leaves all false.
			viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (ImsMeetingPlace place : m_listPlaceItems) {
						if (place.equals(imsMeetingPlace)) {
							place.m_bIsChanged = !place.m_bIsChanged;
							continue;
						}
						place.m_bIsChanged =false;
					}
					m_adapter.notifyDataSetChanged();
				}
			});

			viewHolder.layoutName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyAdapter.this.notifyDataSetChanged();

					// A tap on a name first clears any open delete button. The rename dialog opens
					// only if no row was flagged, so the first tap closes the button and a second
					// tap renames.
					boolean foundAny = false;
					for (ImsMeetingPlace place : m_listPlaceItems) {
						if (place.m_bIsChanged) {
							foundAny = true;
						}
						place.m_bIsChanged = false;
					}
					if (!foundAny) {
						final EditText editText = new EditText(MeetingPlaceManagerActivity.this);
						AlertDialog.Builder builder = new AlertDialog.Builder(MeetingPlaceManagerActivity.this);
						builder.setTitle("输入分会场名");
						editText.setText(viewHolder2.strName.getText()
												.toString().trim());
						builder.setView(editText);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										String UserGroupName = editText.getText().toString();
										
										// Uses the same exact-match duplicate test. Confirming the
										// unchanged name, e.g. "Hall A" for Hall A, hits the
										// duplicate toast because the place itself is in the list.
										if (null != UserGroupName && !UserGroupName.equals("")) {
											for (ImsMeetingPlace place : m_listPlaceItems) {
												if (place.m_szMeetingPlace.equals(UserGroupName)) {
													toast("已存在该分会场");
													return;
												}
											}
											// The row is renamed locally before the request is
											// sent. If the request fails, the failure toast shows
											// but the new name stays in the list.
											for (ImsMeetingPlace place : m_listPlaceItems) {
												if (place.m_ulPlaceID == imsMeetingPlace.m_ulPlaceID)
												{
													place.m_szMeetingPlace = UserGroupName;
													m_adapter.notifyDataSetChanged();
													break;
												}
											}
											// The existing ID makes add() treat this as a modify,
											// so a success appends nothing.
											add(UserGroupName, imsMeetingPlace.m_ulPlaceID + "");
										}
									}
								});
						builder.setNegativeButton("取消", null);
						builder.create();
						builder.show();
					}
				}
			});

			viewHolder2.layoutCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Call<Object> call = UtilHttpRequest.getIMeetingResource().deleteMeetingPlace(imsMeetingPlace.m_ulPlaceID);
					UtilModel.FetchMap(MeetingPlaceManagerActivity.this, call, new ResultStringCallBack() {
						
						@Override
						public void onSuccess(Map<String, String>  map) {
							String ret = map.get("ret");
							// Only "OK" removes the place. An "Error" whose error is "Has Signin
							// Error" gets the signed-in-users message, and any other reply gets
							// the generic failure toast.
							if (ret != null && ret.equals("OK")) {
								m_listPlaceItems.remove(imsMeetingPlace);
								m_adapter.notifyDataSetChanged();
							}else if(ret != null && ret.equals("Error")){
								String error = map.get("error");
								if("Has Signin Error".equals(error)){
									toast("该会场存在已签到用户不可删除！");
								}else{
									toast("删除分会场失败！");
								}
							} else {
								toast("删除分会场失败！");
							}
							// After a success the removed place is no longer in the list, so every
							// flag is cleared. After a failed delete the deleted row's flag flips
							// to false, which hides its delete button again.
							for (ImsMeetingPlace place : m_listPlaceItems) {
								if (place.equals(imsMeetingPlace)) {
									place.m_bIsChanged = !place.m_bIsChanged;
									continue;
								}
								place.m_bIsChanged = false;
							}
							m_adapter.notifyDataSetChanged();
						}
						
						@Override
						public void onFailure(String string) {
							toast("删除分会场失败！");

							for (ImsMeetingPlace place : m_listPlaceItems) {
								if (place.equals(imsMeetingPlace)) {
									place.m_bIsChanged = !place.m_bIsChanged;
									continue;
								}
								place.m_bIsChanged = false;
							}
							m_adapter.notifyDataSetChanged();
						}
					});
				}
			});

			// Visibility is set both ways because a recycled row keeps whatever state it last
			// showed.
			if (imsMeetingPlace.m_bIsChanged) {
				viewHolder.layoutCancel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.layoutCancel.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches one row's child views, stored on the row through setTag.
		 */
		public class ViewHolder {

			private TextView strName;

			private ImageView imgDelete;

			private LinearLayout layoutName;

			private Button layoutCancel;

		}
	}
}
