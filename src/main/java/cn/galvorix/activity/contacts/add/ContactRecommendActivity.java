/*
 * Lists the phone's mobile contacts and marks which of them are registered users of the messaging
 * service. A background task reads the mobile numbers, adds each one as an invite row on the UI
 * thread, and sends the numbers to the server in quoted, comma-separated batches of at most 30.
 * Replies arrive as FETCH_ADDRESS_BOOK_FRIEND packets through the packet-notify listener, which is
 * added in initVariables and removed in onDestroy. Each reply attaches a user record to the row
 * with the same number. Rows with a user let you add them or view their profile, and rows without
 * one offer an SMS invitation that is also reported to an HTTP invite endpoint.
 */
package cn.galvorix.activity.contacts.add;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IContactsResource;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.MobileFriendModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ContactRecommendActivity extends BaseActivity implements IPacketNotify {
	private MyApplication m_application;
	private ListView m_listView;
	private List<ImsUserInfo> m_listUserInfo;
	private RecommendResultAdapter m_adapter;
	/**
	 * Scratch fields that the background task overwrites for each contact row.
	 */
	private String szNumber;
	private String szName;
	private MobileFriendModel m_mobileFriend;
	/**
	 * Rows behind the adapter, in contact order; a row's m_szUserInfo is null until a server reply
	 * matches its number.
	 */
	private List<MobileFriendModel> m_list;
	/**
	 * Never assigned in this class, so every row the task creates starts with a null user.
	 */
	private ImsUserInfo userInfo = null;

	/**
	 * Filled on the worker thread with the normalized number as key and the contact's display name
	 * as value.
	 */
	private Map<String, String> m_mapName;// key 存储手机号

	@Override
	public int getMainLayout() {
		return R.layout.activity_contact_recommend;
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// Must be registered before loadData starts the task, so the replies to its batches reach
		// OnC2SReceivedPacket.
		m_application.AddPacketNotifyListener(this);
		m_listUserInfo = new ArrayList<ImsUserInfo>();
		m_adapter = new RecommendResultAdapter();
		m_list = new ArrayList<MobileFriendModel>();

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_listView = findViewById(R.id.listView);
		setTitle("通讯录好友");
		m_listView.setAdapter(m_adapter);
	}

	@Override
	protected void loadData() {
		new GetPhoneTask().execute();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication application = (MyApplication) getApplication();
		application.RemovePacketNotifyListener(this);
	}

	private final class ViewHolder {
		public LinearLayout m_layoutContactItem;
		public ImageView m_header;
		public TextView m_textNickname;
		public TextView m_textUsername;
		public TextView m_textPhone;
		public TextView m_textAdd;
	}

	/**
	 * Builds the user from the packet and updates only the first row whose number equals the
	 * user's mobile. A duplicate row for that number keeps showing as an invite, and a reply that
	 * matches no row changes nothing. The list is made visible here as well, since the task hides
	 * it while loading.
	 */
	private void OnFetchAddressBookFriend(CmdPacket inCmdPacket) {
		m_listView.setVisibility(View.VISIBLE);
		final ImsUserInfo user = new ImsUserInfo(inCmdPacket);
		for (MobileFriendModel m : m_list) {
			if (m.m_szNumber.equals(user.m_szMobile)) {
				m.m_szUserInfo = user;
				m_adapter.notifyDataSetChanged();
				break;
			}
		}

	}

	private class RecommendResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return m_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// ViewHolder pattern: a new row view is inflated only when there is nothing to
			// recycle, and a recycled view reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_contact_recommend, null);
				holder = new ViewHolder();
				holder.m_layoutContactItem = convertView.findViewById(R.id.layout_contact_item);
				holder.m_header = convertView.findViewById(R.id.view_header);
				holder.m_textNickname = convertView.findViewById(R.id.text_nickname);
				holder.m_textUsername = convertView.findViewById(R.id.text_username);
				holder.m_textPhone = convertView.findViewById(R.id.text_phonenumber);
				holder.m_textAdd = convertView.findViewById(R.id.text_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MobileFriendModel mobileFriendModel = m_list.get(position);
			final ImsUserInfo userInfo = mobileFriendModel.m_szUserInfo;

			// The row has a matching service user, so its nickname, contact name and number are
			// shown.
			if (userInfo != null) {
				ImageLoaderUtil.setHeader(holder.m_header, userInfo);
				holder.m_textNickname.setText(userInfo.m_szNickName);
				String contactName = mobileFriendModel.m_szName;
				if (contactName != null) {
					holder.m_textUsername.setVisibility(View.VISIBLE);
					holder.m_textUsername.setText(String.format("手机联系人: %s", contactName));
				} else {
					holder.m_textUsername.setVisibility(View.GONE);
				}
				holder.m_textPhone.setText(mobileFriendModel.m_szNumber);
				holder.m_layoutContactItem.setEnabled(true);//加好友
				// Friendship only changes the label and style of the button; in both cases a tap
				// on the row opens the profile screen for the same user id.
				if (m_application.m_IMCImpl.IsMyFriend(userInfo.m_ulUserID)) {
					holder.m_textAdd.setBackgroundResource(R.drawable.transparent);
					holder.m_textAdd.setText("已添加");
					holder.m_textAdd.setTextColor(getResources().getColor(R.color.tvc9));
					holder.m_layoutContactItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ContactRecommendActivity.this,
									SearchUserInfoActivity.class);
							intent.putExtra("userid", userInfo.m_ulUserID);
							jumpActivity(intent);
						}
					});
				} else {
					holder.m_textAdd.setBackgroundResource(R.drawable.shape_logout_btn);
					holder.m_textAdd.setText("添加");
					holder.m_textAdd.setTextColor(getResources().getColor(R.color.white));
					holder.m_layoutContactItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ContactRecommendActivity.this,
									SearchUserInfoActivity.class);
							intent.putExtra("userid", userInfo.m_ulUserID);
							jumpActivity(intent);
						}
					});
				}
			} else {
				// A recycled view may last have shown a user row, so each field that branch sets
				// is reset here to the plain contact state.
				holder.m_header.setTag(null);
				ImageLoaderUtil.setHeader(holder.m_header, 0L);
				holder.m_textNickname.setText(mobileFriendModel.m_szName);
				holder.m_textUsername.setVisibility(View.INVISIBLE);
				holder.m_textPhone.setText(mobileFriendModel.m_szNumber);
				holder.m_textAdd.setText("邀请");
				holder.m_textAdd.setTextColor(getResources().getColor(R.color.white));
				holder.m_textAdd.setBackgroundResource(R.drawable.shape_invite_btn);
				// 点击list item不可用
				holder.m_layoutContactItem.setEnabled(false);
			}
			// The action is chosen from the button's current label, so the label set above decides
			// what a tap does. The already-added label matches neither case, so tapping it does
			// nothing.
			holder.m_textAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (((TextView) v).getText().toString()) {
						case "添加":
							if (userInfo != null) {
								// A contact whose number belongs to the logged-in account is
								// refused before the friendship check.
								if (userInfo.m_ulUserID == m_application.GetLocalUserID()) {
									toast("不能加自己为好友！");
								} else {
									if (m_application.m_IMCImpl.IsMyFriend( userInfo.m_ulUserID)) {
										toast("你与对方已是好友");
									} else {
										Intent intent = new Intent(ContactRecommendActivity.this,
												AddFriendInfoActivity.class);
										Bundle bundle = new Bundle();
										bundle.putParcelable("cn.zhenghe.ImsUserInfo", userInfo);
										intent.putExtra("type", "user");
										intent.putExtras(bundle);
										jumpActivity(intent);
									}
								}
							}
							break;
						case "邀请":
							// The invitation is signed with the local user's real name when it is
							// non-empty; otherwise the nickname is used.
							final String name =
									m_application.m_IMCImpl.GetLocalUserInfo().m_szRealName != null && m_application.m_IMCImpl.GetLocalUserInfo().m_szRealName.length() != 0 ? m_application.m_IMCImpl
											.GetLocalUserInfo().m_szRealName : m_application.m_IMCImpl.GetLocalUserInfo
											().m_szNickName;
							// Both callbacks do the same thing: whether SEND_SMS is actually
							// granted decides the outcome, not which callback fires.
							PermissionRequest.getPermissionUtil().requestSendSms(ContactRecommendActivity.this, new PermissionRequest.PermissionCallback() {
								@Override
								public void onSuccessful(List<String> grantPermissions) {
									if (AndPermission.hasPermission(ContactRecommendActivity.this,
											Manifest.permission.SEND_SMS)) {
										sendSMS(mobileFriendModel.m_szNumber, Cmd.GetInviteSMS(name));
									} else {
										// If the permission is permanently denied, a dialog sends
										// the user to settings; otherwise only a toast is shown.
										if (AndPermission.hasAlwaysDeniedPermission(ContactRecommendActivity.this,grantPermissions)){
											AndPermission.defaultSettingDialog(ContactRecommendActivity.this)
													.setTitle("权限申请失败")
													.setMessage("您拒绝了发送短信的权限,无法邀请好友,请开启发送短信的权限!")
													.setPositiveButton("去设置")
													.show();
										}else {
											CMTool.toast("您拒绝了发送短信的权限");
										}
									}
								}
								@Override
								public void onFailure(List<String> grantPermissions) {
									if (AndPermission.hasPermission(ContactRecommendActivity.this,Manifest.permission.SEND_SMS)) {
										sendSMS(mobileFriendModel.m_szNumber, Cmd.GetInviteSMS(name));
									} else {
										if (AndPermission.hasAlwaysDeniedPermission(ContactRecommendActivity.this,
												grantPermissions)){
											AndPermission.defaultSettingDialog(ContactRecommendActivity.this)
													.setTitle("权限申请失败")
													.setMessage("您拒绝了发送短信的权限,无法邀请好友,请开启发送短信的权限!")
													.setPositiveButton("去设置")
													.show();
										}else {
											CMTool.toast("您拒绝了发送短信的权限");
										}
									}
								}
							});
							break;
					}
				}
			});
			return convertView;
		}
	}


	@Override
	public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
		// Only XNS_IM packets with the FETCH_ADDRESS_BOOK_FRIEND command are handled; every other
		// packet is ignored.
		String szXNS = InCmdPacket.GetXns();
		String szCmd = InCmdPacket.GetCmd();
		if (szXNS.equals("XNS_IM")) {
			if (szCmd.equals("FETCH_ADDRESS_BOOK_FRIEND")) {
				OnFetchAddressBookFriend(InCmdPacket);
			}
		}
	}

	private class GetPhoneTask extends AsyncTask<String, MobileFriendModel, String> {
		@Override
		protected void onPreExecute() {
			// The list stays hidden until onPostExecute or the first server reply shows it.
			m_listView.setVisibility(View.GONE);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; rows reach m_list, which the adapter reads, only on the UI
			// thread through onProgressUpdate.
			m_mapName = new HashMap();
			// Only numbers of type TYPE_MOBILE are read; the projection order makes column 0 the
			// name and column 1 the number.
			Cursor cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
					},
					ContactsContract.CommonDataKinds.Phone.TYPE + "=" + ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null, null);
			String status;
			if (cur != null) {
				String szRes;
				final StringBuilder sb = new StringBuilder();
				int count = 0;
				while (cur.moveToNext()) {
					// Normalization: spaces are removed, then a leading +86 is cut off, so "+86
					// 123 45" becomes "12345".
					szNumber = cur.getString(1);
					// 去除空格
					if (szNumber.contains(" ")) {
						szNumber = szNumber.replace(" ", "");
					}
					if (!szNumber.equals("")) {
						if (szNumber.startsWith("+86")) { // 以+86开头
							szNumber = szNumber.substring(3);
						}
						// Numbers left with any non-digit character, such as "123-45", are skipped
						// and never shown or sent.
						if (szNumber.matches("^\\d+$")) {
							szName = cur.getString(0);
							m_mapName.put(szNumber, szName);
							// Each number is added to the batch as '12345', with a trailing comma
							// that is removed when the batch is sent.
							sb.append("'");
							sb.append(szNumber);
							sb.append("'");
							sb.append(",");
							count++;
							// Every row gets a list entry with userInfo still null, so it shows as
							// an invite row until a server reply for its number fills it in.
							// Duplicate numbers add duplicate rows, and the map keeps only the
							// last name for each number. The entry is handed to the UI thread
							// before its number is sent, so a reply always finds it.
							m_mobileFriend = new MobileFriendModel(szNumber, szName, userInfo);
							publishProgress(m_mobileFriend);
							// Sends a batch after every 30 numbers; 65 numbers go out as 30, then
							// 30, then the last 5 after the loop.
							if (count >= 30) {
								sb.deleteCharAt(sb.length() - 1);
								szRes = sb.toString();
								m_application.m_IMCImpl.FetchAddressBookFriend(szRes);
								count = 0;
								sb.delete(0, sb.length());
							}
						}
					}
				}
				// Sends the final partial batch; nothing is sent when the count was an exact
				// multiple of 30 or no number qualified.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					szRes = sb.toString();
					m_application.m_IMCImpl.FetchAddressBookFriend(szRes);
				}
				cur.close();
				status = "ok";
			} else {
				// A null cursor means no rows were read and no batch was sent.
				status = "error";
			}
			return status;
		}

		@Override
		protected void onProgressUpdate(MobileFriendModel... values) {
			// Runs on the UI thread, so m_list is only appended where the adapter reads it.
			m_list.add(values[0]);
			m_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(String status) {
			updateSuccessView();
			m_listView.setVisibility(View.VISIBLE);
			if (status.equals("error")) {

			}
			super.onPostExecute(status);
		}

	}

	/**
	 * Reports the invited number to the server with the current session id, and shows a toast only
	 * when the reply's ret field is "ok".
	 */
	private void invite(String phoneNumber) {
		IContactsResource iContactsResource = UtilHttpRequest.getIContactsResource();
		Call<Object> call = iContactsResource.InviteFriend(MyApplication.m_szSessionId, phoneNumber);
		UtilModel.FetchMap(ContactRecommendActivity.this, call, new ResultStringCallBack() {
			@Override
			public void onSuccess(Map<String, String> map) {
				if (map.get("ret").equals("ok")) {
					toast("邀请成功");
				}
			}

			@Override
			public void onFailure(String errorMsg) {

			}
		});
	}

	// 发送短信,邀请用户
	private void sendSMS(String phoneNumber, String message) {
		// Numbers that CMTool does not accept as mobile numbers stop here, before the HTTP invite
		// or any SMS.
		if (!CMTool.getIsMobile(phoneNumber)) {
			toast("暂不支持邀请非手机号码！");
			return;
		}
		// The HTTP invite is sent before the SMS, whatever the SMS result turns out to be.
		invite(phoneNumber);
		SmsManager sms = SmsManager.getDefault();
		// 创建发送PendingIntent对象
		Intent intentTemp = new Intent(phoneNumber);
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, intentTemp, 0);

		// DELIVERED_SMS_ACTION:送达确认的Intent
		Intent it = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverIntent = PendingIntent.getBroadcast(this, 0, it, 0);
		// 如果短信内容字符数量大于70个会进行拆分发送
		if (message.length() > 70) {
			ArrayList<String> msgs = sms.divideMessage(message);
			for (String msg : msgs) {
				sms.sendTextMessage(phoneNumber, null, msg, sentIntent, deliverIntent);
			}
		} else {
			sms.sendTextMessage(phoneNumber, null, message, sentIntent, deliverIntent);
		}
		// 以电话号码作为发送结果广播的action
		registerReceiver(sendMessage, new IntentFilter(phoneNumber));
	}

	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	private BroadcastReceiver sendMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only RESULT_OK counts as sent; every other result code shows the failure toast.
			switch (getResultCode()) {
				case Activity.RESULT_OK:
					CMTool.toast("短信发送成功");
					break;
				default:
					toast("短信发送失败");
					break;
			}
		}

	};
}
