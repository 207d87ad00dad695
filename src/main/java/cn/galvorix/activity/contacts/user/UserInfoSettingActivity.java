/*
 * Shows the settings screen for one friend, whose ImsUserInfo arrives in the launching intent.
 * From here the user can move the friend to another group, copy the profile to the clipboard,
 * import it into the phone's address book, or delete the friend. Every click handler, and the
 * event handler, reads m_imsUserInfo, so it must be set by initVariables before any of them run.
 * Deleting is asynchronous: the confirm dialog only sends the request, and the screen closes when
 * a matching "DeleteFriend" EventBus event comes back. Importing first goes through a
 * WRITE_CONTACTS permission request and then calls addContract, which writes one raw contact plus
 * its data rows.
 */
package cn.galvorix.activity.contacts.user;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.PermissionRequest;

import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 资料设置界面
 */

public class UserInfoSettingActivity extends BaseActivity {
    /**
     * Holds the application object; its m_IMCImpl carries the delete-friend request.
     */
    private MyApplication           m_application;
    /**
     * The friend shown on this screen; its m_ulUserID is also used to match incoming delete
     * events.
     */
    private ImsUserInfo             m_imsUserInfo;
    private RelativeLayout          m_layoutMoveGroup;
    private RelativeLayout          m_layoutSaveInfo;
    private RelativeLayout          m_layoutImport;
    private TextView                m_textDeleteFriend;

    @Override
    public int getMainLayout() {
        return R.layout.activity_user_info_set;
    }

    @Override
    protected void initVariables() {
        m_application   = (MyApplication) getApplication();
        // The key must match the one the launching screen used to put the Parcelable into the
        // extras.
        this.m_imsUserInfo = getIntent().getExtras().getParcelable("cn.zhenghe.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("资料设置");
        m_layoutMoveGroup=(RelativeLayout)getViewById(R.id.layout_update_friend_group);
        m_layoutSaveInfo=(RelativeLayout)getViewById(R.id.layout_copy_info);
        m_layoutImport=(RelativeLayout)getViewById(R.id.layout_import);
        m_textDeleteFriend=(TextView)getViewById(R.id.btn_chat);
        m_layoutMoveGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(UserInfoSettingActivity.this,UpdateFriendGroupActivity.class);
                // Only the numeric user ID is passed, under the key "userid".
                intent.putExtra("userid",m_imsUserInfo.m_ulUserID);
                startActivity(intent);
                // Called right after startActivity so the slide-in and slide-out animation applies
                // to this transition.
                overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
        });

        m_layoutSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds six labelled lines. Any gender value other than IMS_USER_GENDER_MAN gets
                // the female label, and a null field is written as the text "null" by
                // String.format.
                String szInfo = String.format("姓名:%s\n性别:%s\n联系地址:%s\n联系电话:%s\n手机:%s\n电子邮箱:%s",
                        m_imsUserInfo.m_szNickName,(m_imsUserInfo.m_usGender==Cmd.IMS_USER_GENDER_MAN) ? "男" :"女",
                        m_imsUserInfo.m_szAddress,m_imsUserInfo.m_szTelephone,
                        m_imsUserInfo.m_szMobile,m_imsUserInfo.m_szEmail);

                // setText replaces whatever the clipboard held before.
                ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                cm.setText(szInfo);
                toast("已复制至剪贴板");
            }
        });

        m_layoutImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest.getPermissionUtil().requestAddContract(UserInfoSettingActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List list) {
                        // The write-contacts permission is checked again before importing. If it
                        // is missing, a dialog is shown that can open the app's system settings.
                        if (AndPermission.hasPermission(UserInfoSettingActivity.this, Manifest.permission.WRITE_CONTACTS)){
                            addContract();
                        }else {
                            AndPermission.defaultSettingDialog(UserInfoSettingActivity.this).setTitle("权限申请失败").
                                    setMessage("您拒绝了写入联系人的权限,无法导入到手机通讯录,请开启写入联系人的权限").setPositiveButton("去设置").show();
                        }
                    }

                    @Override
                    public void onFailure(List list) {
                        // Even on the failure path, the write permission may already be held, so
                        // the import still goes ahead. If the user has permanently denied it, only
                        // the settings dialog can help. Otherwise a plain toast reports the
                        // refusal.
                        if (AndPermission.hasPermission(UserInfoSettingActivity.this, Manifest.permission.WRITE_CONTACTS)){
                            addContract();
                        }else if (AndPermission.hasAlwaysDeniedPermission(UserInfoSettingActivity.this, list)){
                            AndPermission.defaultSettingDialog(UserInfoSettingActivity.this).setTitle("权限申请失败").
                                    setMessage("您拒绝了写入联系人的权限,无法导入到手机通讯录,请开启写入联系人的权限").setPositiveButton("去设置").show();
                        }else {
                           CMTool.toast("您拒绝了添加联系人的权限");
                        }
                    }
                });
            }
        });



        m_textDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoSettingActivity.this);
                builder.setMessage("确定删除该好友("+m_imsUserInfo.m_szNickName+")?");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sends the delete request only; the screen stays open until
                        // onEventMainThread sees the confirming event.
                        m_application.m_IMCImpl.DeleteFriend(m_imsUserInfo.m_ulUserID);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The dialog can't be dismissed with Back or an outside tap, so the user must pick
                // one of the two buttons.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    @Override
    protected void loadData() {
          // Nothing is fetched here; the content is already in m_imsUserInfo, so the view is
          // simply switched to its loaded state.
          updateSuccessView();
    }

    /**
     * Handles every EventBaseModel posted on EventBus and ignores those without a message.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel baseModel){
        if(baseModel==null||baseModel.getMsg()==null){
            return;
        }

        if(baseModel.getMsg().equals("DeleteFriend")){
            if(baseModel.getData()==null) return;
            // The event data is compared with the decimal text of the ID. For example, user 10025
            // matches "10025", while delete events for other friends leave this screen open.
            if(baseModel.getData().equals(""+m_imsUserInfo.m_ulUserID))
                finish();
        }
    }


    /**
     * Inserts an empty raw contact to get its ID, then adds one Data row for each non-empty
     * profile field, each linked by that ID. The inserts run one by one and are not batched, so an
     * exception partway through keeps the rows already written and skips the success toast.
     */
    public void addContract() {
        try {
            ContentValues contentValues = new ContentValues();
            Uri rawContactUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
            // parseId reads the last path segment of the returned URI; for example,
            // .../raw_contacts/42 gives 42.
            long rawContactId = ContentUris.parseId(rawContactUri);
            // The real name wins over the nickname. If both are empty, no name row is written.
            String szName="";
            if(!TextUtils.isEmpty(m_imsUserInfo.m_szRealName)){
                szName=m_imsUserInfo.m_szRealName;
            }else if(!TextUtils.isEmpty(m_imsUserInfo.m_szNickName)){
                szName=m_imsUserInfo.m_szNickName;
            }

            if(!TextUtils.isEmpty(szName)){
                contentValues.clear();
                contentValues.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactId);
                contentValues.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                // The whole name goes into GIVEN_NAME; it is not split into parts.
                contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, szName);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            }

            // The mobile number is stored as a TYPE_MOBILE phone row.
            if(!TextUtils.isEmpty(m_imsUserInfo.m_szMobile)){
                contentValues.clear();
                contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                contentValues.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, m_imsUserInfo.m_szMobile);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            }

            // The landline goes in as a second phone row of the same MIME type, typed as TYPE_WORK
            // so it stays distinct from the mobile entry.
            if(!TextUtils.isEmpty(m_imsUserInfo.m_szTelephone)){
                contentValues.clear();
                contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                contentValues.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, m_imsUserInfo.m_szTelephone);
                contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            }

            // The e-mail address is written to the DATA column with the work type.
            if(!TextUtils.isEmpty(m_imsUserInfo.m_szEmail)){
                contentValues.clear();
                contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                contentValues.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                contentValues.put(ContactsContract.CommonDataKinds.Email.DATA, m_imsUserInfo.m_szEmail);
                contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            }
            // The address is stored whole as FORMATTED_ADDRESS, without street or city parts.
            if(!TextUtils.isEmpty(m_imsUserInfo.m_szAddress)){
                contentValues.clear();
                contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                contentValues.put(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, m_imsUserInfo.m_szAddress);
                contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contentValues);
            }
            // Shown whenever no exception occurred, even if every field was empty and only the
            // bare raw contact was created.
            toast("联系人已导入成功到您的手机通讯录");
        } catch (Exception e) {
            // Any failure, including a rejected insert, is only logged.
            e.printStackTrace();
        }

    }
}
