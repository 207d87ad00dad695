/*
 * Builds the add-contact hub screen: it caches the local user from the application, shows that
 * user's account name, and wires each entry row to open search, add-friend, add-group, group
 * creation, user-group management, QR scanning or phone-contact recommendations. Tapping the code
 * image opens a card dialog with the user's details and a QR bitmap. The bitmap is read from a
 * cached file when one exists; otherwise it is generated and saved. The camera and contacts rows
 * first request a permission, and both of its callbacks recheck the actual grant before
 * navigating. initViews relies on initVariables having already set m_imsUserInfo.
 */
package cn.galvorix.activity.contacts.add;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity {

	/**
	 * Set to true only when a result arrives with request code 99 and result code 100.
	 */
	private boolean m_isChanged;
	private TextView m_textSearch;
	private RelativeLayout m_layoutAddFriend;
	private RelativeLayout m_layoutAddGroup;
	private RelativeLayout m_layoutScan;
	private RelativeLayout m_lauoutAddContact;
	private RelativeLayout m_layoutCreateUserGroup;
	private RelativeLayout m_layoutCreateGroup;
	private MyApplication m_application;
	private ImsUserInfo m_imsUserInfo;
	private TextView m_textNum;
	private ImageView m_imageCode;
	private ListView m_listFavorite;
	private MyAdapter m_adapter;
	/**
	 * Keeps card dialogs from stacking. It is set once the dialog is shown and cleared by the
	 * dialog's dismiss listener, so taps on the code image while a card is open do nothing.
	 */
	private boolean m_isShowDlg = false;
	
	/**
	 * Adapter for the favorites list. It reports zero items and builds no views, so the list shows
	 * no rows.
	 */
	private class MyAdapter extends BaseAdapter{

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	
	
	@Override
	public int getMainLayout(){
		return R.layout.activity_add_contact;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the 99/100 pair marks a change. Every result, matching or not, is still passed on
		// to the superclass.
		if (requestCode == 99 && resultCode == 100){
			m_isChanged = true;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initVariables() {
		m_application = (MyApplication) getApplication();
		// The user info fetched here is read in initViews for the account text and the QR file
		// path, so it must be non-null by then.
		m_imsUserInfo = m_application.m_IMCImpl.GetLocalUserInfo();
		m_adapter = new MyAdapter(this);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		m_textSearch = findViewById(R.id.add_search);
		m_layoutAddFriend = findViewById(R.id.layout_add_friend);
		m_layoutAddGroup = findViewById(R.id.layout_add_group);
		m_layoutCreateGroup = findViewById(R.id.layout_create_group);
		m_layoutCreateUserGroup=findViewById(R.id.layout_create_user_group);
		m_layoutScan = findViewById(R.id.layout_scan);
		m_lauoutAddContact = findViewById(R.id.layout_contact_recommend);
		m_textNum = findViewById(R.id.text_number);
		m_imageCode = findViewById(R.id.image_code);

		m_listFavorite = (ListView) getViewById(R.id.list_mfavorite);
		m_listFavorite.setAdapter(m_adapter);

		m_textNum.setText(m_imsUserInfo.m_szUserName);

		m_imageCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if(!m_isShowDlg) {
					View viewScan = LayoutInflater.from(AddContactActivity.this).inflate(R.layout.scan_dialog, null);
					ImageView imageView = viewScan.findViewById(R.id.image_scan);
					ImageView userHeaderView = (ImageView) viewScan.findViewById(R.id.view_header);
					TextView m_textAccount = (TextView) getViewById(viewScan, R.id.text_account);
					TextView m_textNickname = (TextView) getViewById(viewScan, R.id.text_nickname);
					TextView m_textRealName = (TextView) getViewById(viewScan, R.id.text_real_name);
					// Only the header and the three text labels depend on this check.
					if (m_imsUserInfo != null) {
						ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);
						m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
						m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
						m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
					}

					// Path of the cached QR image under CMTool.PIC_DIR. For example, user ID 1024
					// gives PIC_DIR/user/1024-scan.bmp. Reading this file when it exists avoids
					// encoding the QR again on every tap.
					String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", m_imsUserInfo.m_ulUserID, "scan");
					File bmpFile = new File(path);
					if (bmpFile.exists()) {
						Bitmap bm = BitmapFactory.decodeFile(path);
						imageView.setImageBitmap(bm);
					} else {
						// With no cached file, a QR code carrying the user ID is encoded, saved
						// through saveUserBitmap and shown. On WriterException the stack trace is
						// printed, the image stays empty, and the dialog still opens.
						Bitmap bm = null;
						try {
							bm = CMTool.Create2DCode(AddContactActivity.this, "http://qr.example/?userid="+m_imsUserInfo.m_ulUserID);
							CMTool.saveUserBitmap(bm, m_imsUserInfo.m_ulUserID);
							imageView.setImageBitmap(bm);
						} catch (final WriterException e) {
							e.printStackTrace();
						}
					}

					// The dialog is created empty. Its content is set on the window after show(),
					// once the dialog has built its own layout, so viewScan replaces that layout.
					AlertDialog cardDLG = new AlertDialog.Builder(AddContactActivity.this).create();
					cardDLG.show();

					m_isShowDlg = true;
					cardDLG.setCancelable(true);
					cardDLG.setCanceledOnTouchOutside(true);
					cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							m_isShowDlg = false;
						}

					});
					cardDLG.getWindow().setContentView(viewScan);
				}
			}
		});

		setTitle("添加联系人");
		m_textSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddContactActivity.this, SearchActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});

		m_layoutAddFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddContactActivity.this, AddFriendActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutAddGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddContactActivity.this, AddGroupActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		m_layoutCreateGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts the groups whose creator is the local user. With 50 or more such groups
				// (size > 49), it shows the limit toast and stays on this screen. Otherwise it
				// opens GroupCreateActivity with "badd" set to true.
				MyApplication application = (MyApplication) getApplication();
				List<ImsGroupInfo> arrGroupest = new ArrayList<ImsGroupInfo>();
				{
					List<ImsGroupInfo> arrAll = application.GetGroupItem();
					for (ImsGroupInfo obj:arrAll){
						if (obj.m_ulCreatorID == application.GetLocalUserID()){
							arrGroupest.add(obj);
						}
					}
				}
				if (arrGroupest.size() > 49){
					toast("最多只能创建50个群");
					return;
				}

				Intent intent = new Intent(AddContactActivity.this, GroupCreateActivity.class);
				intent.putExtra("badd", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		m_layoutCreateUserGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddContactActivity.this, ManagerUserGroupActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
			}
		});

		m_layoutScan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both callbacks branch on the real camera grant, not on which callback fired. If
				// the camera is granted, QRGroupActivity opens. If the listed permissions were
				// permanently denied, a dialog pointing to settings is shown. Otherwise only a
				// toast appears.
				PermissionRequest.getPermissionUtil().requestCam(AddContactActivity.this, new PermissionRequest.PermissionCallback() {
					@Override
					public void onSuccessful(List grantedPermissions) {
						if(AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.CAMERA)) {
							Intent intent = new Intent(AddContactActivity.this, QRGroupActivity.class);
							startActivity(intent);
						}else if (AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, grantedPermissions)) {
							AndPermission.defaultSettingDialog(AddContactActivity.this).setTitle("权限申请失败")
									.setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!").setPositiveButton("去设置").show();
						} else {
							CMTool.toast("您拒绝了打开摄像头的权限");
						}
					}

					@Override
					public void onFailure(List deniedPermissions) {
						if(AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.CAMERA)) {
							Intent intent = new Intent(AddContactActivity.this, QRGroupActivity.class);
							startActivity(intent);
						}else if (AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, deniedPermissions)) {
							AndPermission.defaultSettingDialog(AddContactActivity.this).setTitle("权限申请失败")
									.setMessage("您拒绝了开启摄像头的权限,无法使用扫一扫功能,请开启摄像头权限!").setPositiveButton("去设置").show();
						} else {
							CMTool.toast("您拒绝了打开摄像头的权限");
						}
					}
				});
			}
		});

		m_lauoutAddContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Follows the same pattern for READ_CONTACTS and opens ContactRecommendActivity on
				// success. Here the permission list is null-checked before asking whether it was
				// permanently denied.
				PermissionRequest.getPermissionUtil().requestContact(AddContactActivity.this, new PermissionRequest.PermissionCallback() {
					@Override
					public void onSuccessful(List grantedPermissions) {
						if(AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.READ_CONTACTS)){
							startActivity(new Intent(AddContactActivity.this, ContactRecommendActivity.class));
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}else if (grantedPermissions!= null && AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, grantedPermissions)) {
							AndPermission.defaultSettingDialog(AddContactActivity.this).setTitle("权限申请失败")
									.setMessage("您拒绝了读取联系人的权限,无法添加手机联系人,请开启读取联系人权限!")
									.setPositiveButton("去设置").show();
						} else {
							CMTool.toast("您拒绝了读取联系人的权限");
						}
					}

					@Override
					public void onFailure(List deniedPermissions) {
						if(AndPermission.hasPermission(AddContactActivity.this, Manifest.permission.READ_CONTACTS)){
							startActivity(new Intent(AddContactActivity.this, ContactRecommendActivity.class));
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}else if (deniedPermissions!= null && AndPermission.hasAlwaysDeniedPermission(AddContactActivity.this, deniedPermissions)) {
							AndPermission.defaultSettingDialog(AddContactActivity.this).setTitle("权限申请失败")
									.setMessage("您拒绝了读取联系人的权限,无法添加手机联系人,请开启读取联系人权限!")
									.setPositiveButton("去设置").show();
						} else {
							CMTool.toast("您拒绝了读取联系人的权限");
						}
					}
				});
			}
		});
	}

	@Override
	protected void loadData() {
		// Nothing is fetched for this screen; it only switches straight to the success view.
		updateSuccessView();
	}


}
