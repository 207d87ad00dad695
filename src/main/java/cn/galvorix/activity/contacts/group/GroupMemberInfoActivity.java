/*
 * Shows one group member's profile and, depending on the viewer's role and the member's role,
 * offers a popup to promote or demote the member or remove them from the group. initVariables
 * reads the member fields and both role strings from the intent extras. initViews fills the text
 * views, preferring the group-specific values and falling back to the member's ImsUserInfo, then
 * builds the popup. UpdatePopTextView derives the popup state (label, visibility, m_bDelete,
 * m_szSetManager) from the two role strings, and runs again after a role change arrives from a
 * local request or from a server packet. Pushed group packets close the screen when the group is
 * deleted or this member is removed or leaves.
 */
package cn.galvorix.activity.contacts.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.UserInfosActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;

import java.util.Map;

/**
 * Registers itself as a packet listener in initVariables and unregisters in onDestroy, so
 * OnC2SReceivedPacket is only delivered between those two calls.
 */
public class GroupMemberInfoActivity extends BaseActivity implements IPacketNotify {
    private MyApplication m_application;

    private TextView m_textNickName;
    private TextView m_textUserName;
    private TextView m_textRemark;
    private TextView m_textMobile;
    private TextView m_textEmail;
    private TextView m_textGroupNickName;
    private ImageView m_userHeader;
    private TextView m_textSend;  //发送消息
    private TextView m_textDetail; //查看详情
    private PopupWindow m_popUpwindow;
    private TextView m_textSetManager;
    private TextView m_textDelete;

    private String m_szMemberName;
    private String m_szMemberEmail;
    private String m_szMemberMobile;
    private String m_szMemberRemark;

    private String m_szMemberType;       //群成员类型
    /**
     * Role of the local user in this group, compared against "creator" and "manager" to decide
     * which popup actions exist.
     */
    private String m_szLocalMemberType;  //本地群成员类型
    /**
     * Role the set-manager action will request, chosen by UpdatePopTextView; it stays empty until
     * a creator or manager branch there assigns it.
     */
    private String m_szSetManager = "";
    private int m_isManager = 0;  //0 为 Normal  1为 manager
    private long m_ulGroupID;
    private long m_ulMemberID;
    private ImsUserInfo m_toUserInfo;
    /**
     * Gates the delete confirmation dialog; only UpdatePopTextView changes it, so it stays false
     * unless the role pair allows deletion.
     */
    private boolean m_bDelete = false;
    @Override
    public void action_Right1(View v) {
        // Anchors the popup below the tapped title button, shifted 160 px left and 15 px down; the
        // popup is built in initViews, so it exists before this button can be tapped.
        m_popUpwindow.showAsDropDown(v, -160, 15);
    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_group_user_info;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        m_application.AddPacketNotifyListener(this);
        // The member's ImsUserInfo must be supplied; initViews and every click handler read its
        // fields without a null check.
        m_toUserInfo = getIntent().getParcelableExtra("cn.zhenghe.ImsUserInfo");
        Bundle bundle = getIntent().getExtras();
        // Without extras the strings stay null, so the role checks fail and neither the settings
        // button nor any popup action is enabled.
        if(bundle!=null) {
            m_szMemberName     = bundle.getString("membername");
            m_szMemberEmail    = bundle.getString("memberemail");
            m_szMemberMobile   = bundle.getString("membermobile");
            m_szMemberRemark   = bundle.getString("memberremark");
            m_szMemberType     = bundle.getString("membertype");
            m_szLocalMemberType = bundle.getString("localmembertype");
            // getLong yields 0 for a missing key, so absent ids compare equal only to packets
            // carrying 0.
            m_ulGroupID		   = bundle.getLong("groupid");
            m_ulMemberID	   = bundle.getLong("memberid");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_textSend       = getViewById(R.id.btn_chat);
        m_textDetail     = getViewById(R.id.btn_detail);
        m_textNickName   = (TextView)findViewById(R.id.text_nickname);
        m_textUserName   = (TextView)findViewById(R.id.text_username);
        m_textRemark     = (TextView)findViewById(R.id.text_remark);
        m_textMobile     = (TextView)findViewById(R.id.text_mobile);
        m_textEmail      = (TextView)findViewById(R.id.text_email);
        m_textGroupNickName = (TextView)findViewById(R.id.text_groupnickname);
        m_userHeader     = (ImageView)findViewById(R.id.view_header);

        setTitle("群成员信息");

        //  本地成员为群主  或者本地成员为群管理 群成员为普通成员
        if(m_szLocalMemberType != null && m_szMemberType != null &&
                (m_szLocalMemberType.equals("creator") || m_szLocalMemberType.equals("manager") && m_szMemberType.equals("normal")))
        {
            // Reached when the local user is the creator (for any member type), or a manager
            // viewing a normal member, because && binds tighter than ||.
            setShowRight1(true);
            setTvRight1("设置");
        }

        // Nickname and account name always come from the user record, never from the group card.
        m_textNickName.setText(m_toUserInfo.m_szNickName);
        m_textUserName.setText(m_toUserInfo.m_szUserName);
        m_textRemark.setText(m_szMemberRemark);
        // Group-card values win when non-empty; for example, an empty "memberemail" extra falls
        // back to m_toUserInfo.m_szEmail. The group nickname falls back to the user's nickname in
        // the same way.
        if(StringUtils.isEmpty(m_szMemberMobile))
            m_textMobile.setText(m_toUserInfo.m_szMobile);
        else
            m_textMobile.setText(m_szMemberMobile);
        if(StringUtils.isEmpty(m_szMemberEmail))
            m_textEmail.setText(m_toUserInfo.m_szEmail);
        else
            m_textEmail.setText(m_szMemberEmail);
        if(StringUtils.isEmpty(m_szMemberName))
            m_textGroupNickName.setText(m_toUserInfo.m_szNickName);
        else
            m_textGroupNickName.setText(m_szMemberName);
        ImageLoaderUtil.setHeader(m_userHeader, m_toUserInfo);
        //发送新的聊天消息
        m_textSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the one-to-one chat with this member, keyed by the member's user id.
                CMTool.jumpContact(GroupMemberInfoActivity.this, m_toUserInfo.m_ulUserID);
            }
        });

        m_textDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupMemberInfoActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_toUserInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupMemberInfoActivity.this, UserInfosActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_toUserInfo);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // Runs after the role strings are read in initVariables, because UpdatePopTextView inside
        // it uses them to set the initial popup state.
        ShowPopWindow();
    }

    @Override
    protected void loadData() {
        // Nothing is fetched remotely; all data came from the intent, so the view is simply marked
        // loaded.
        updateSuccessView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the application from delivering packets to this activity after it is destroyed.
        m_application.RemovePacketNotifyListener(this);
    }

    /**
     * Closes the screen when the group this member was opened from is deleted.
     */
    private void OnDeleteGroup(CmdPacket inCmdPacket){
        long ulGroupID 				= inCmdPacket.GetAttribUL("groupid");
        if(ulGroupID == m_ulGroupID){
            finish();
        }
    }
    /**
     * Closes when the removed member id matches the shown member; the group id in the packet is
     * not compared.
     */
    private void onDelete(CmdPacket inCmdPacket){
        long ulMemberID = inCmdPacket.GetAttribUL("memberid");
        if(ulMemberID == m_ulMemberID){
            finish();
        }
    }
    private void OnExitGroup(CmdPacket InCmdPacket){
        // For an exit, the leaving member is identified by the packet sender rather than by a
        // "memberid" attribute.
        long ulMemberID = InCmdPacket.GetFromUID();
        if(ulMemberID == m_ulMemberID){
            finish();
        }
    }
    /**
     * Server notice of a role change: the stored type is replaced and the popup is recomputed so
     * its label and delete permission match the new role.
     */
    private void SetMemberType(CmdPacket InCmdPacket){
        long ulMemberID	= InCmdPacket.GetAttribUL("memberid");
        String szType     = InCmdPacket.GetAttrib("membertype");
        if(m_ulMemberID == ulMemberID){
            m_szMemberType = szType;
            UpdatePopTextView();
        }
    }
    private void  ShowPopWindow(){
        View popupView = getLayoutInflater().inflate(R.layout.pop_group_member_set, null);
        m_textSetManager    = (TextView)popupView.findViewById(R.id.text_set_manager);  //设置对应成员为管理员
        m_textDelete  	    = (TextView)popupView.findViewById(R.id.text_delete);     //删除群成员操作
          // m_textSetManager must already be assigned above, since UpdatePopTextView writes its
          // text and visibility.
          UpdatePopTextView();
        //管理员管理操作
        m_textSetManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                m_popUpwindow.dismiss();
                // Example: when a creator views a manager, m_szSetManager is "normal", so
                // m_isManager becomes 0 and the request demotes the member; for a normal member it
                // is "manager", giving 1.
                if(m_szSetManager.equals("") || m_szSetManager.equals("normal"))
                    m_isManager = 0;
                else
                    m_isManager = 1;
                SetMemberType(m_ulGroupID, m_ulMemberID, m_isManager);
            }
        });

        //群成员删除操作
        m_textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                m_popUpwindow.dismiss();
                // When deletion is not allowed for this role pair, the tap only closes the popup.
                if(m_bDelete){
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupMemberInfoActivity.this);
                    builder.setMessage("确定将该联系人从群中删除？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeleteGroupMember(m_ulGroupID, m_ulMemberID);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so only the two buttons close the dialog.
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });

        //生成PopupWindow
        m_popUpwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        m_popUpwindow.setTouchable(true);
        m_popUpwindow.setOutsideTouchable(true); // 设置popwindow外触摸消失
        m_popUpwindow.setAnimationStyle(R.style.popup_style);
        // Giving the popup a non-null background drawable is what lets outside touches and the
        // back key dismiss it on older platform versions.
        m_popUpwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }
    //设置群成员为群管理身份
    private void SetMemberType(final long m_ulGroupID, final long m_ulMemberID, final int m_isManager){
        m_application.m_GroupMgrImpl.SetMemberType(m_ulGroupID, m_ulMemberID, m_isManager, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    String result = map.get("ret");
                    // A missing "ret" entry makes this throw, and the catch below shows the
                    // generic error toast.
                    if (result.equals("ok")) {
                        // The application's cached member item and this screen's m_szMemberType
                        // are updated to the same role, so other screens reading the cache stay
                        // consistent.
                        ImsGroupMemberItem memItem = m_application.GetGroupMemberItem(m_ulGroupID, m_ulMemberID);
                        if (m_isManager == 1) {
                           toast("设置成功！");
                            memItem.m_szMemberType = "manager";
                            m_szMemberType = "manager";
                        } else {
                            toast("取消成功！");
                            memItem.m_szMemberType = "normal";
                            m_szMemberType = "normal";
                    }
                       // Example: after a demotion succeeds, m_szMemberType is "normal", so a
                       // creator now sees "设置为管理员" and deletion becomes enabled.
                       UpdatePopTextView();
                } else {
                       toast("系统异常，请重试！");
                }
                } catch (Exception e) {
                    toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String string) {
                toast("系统异常，请重试！");
            }
        });
    }

    //群成员的删除操作
    private void DeleteGroupMember(final long m_ulGroupID,final long m_ulMemberID){
        m_application.m_GroupMgrImpl.DeleteGroupMember(m_ulGroupID,m_ulMemberID,new ResultStringCallBack(){
            @Override
            public void onSuccess(Map<String, String> map) {
                try{
                    String result = map.get("ret");
                    if(result.equals("ok")){
                        toast("删除群成员成功！");
                        ImsGroupMemberItem memItem = m_application.GetGroupMemberItem(m_ulGroupID,m_ulMemberID);
                        // Drops the member from the group manager's cached member list before
                        // closing this screen.
                        m_application.m_GroupMgrImpl.GetGroupMemberList(String.valueOf(m_ulGroupID)).remove(memItem);
                        finish();
                    }else {
                       toast("系统异常，请重试！");
                    }
                }catch(Exception e){
                    toast("系统异常，请重试！");
                }
            }
            @Override
            public void onFailure(String string){
                toast("系统异常，请重试！");
            }
        });
    }
    private void UpdatePopTextView(){
        // If either role is unknown, the popup keeps its defaults: delete is disabled and
        // m_szSetManager is empty.
        if(m_szLocalMemberType != null && m_szMemberType != null)
        {
            if(m_szLocalMemberType.equals("creator"))    //以群主身份登录
            {
                // A creator can demote a manager but cannot delete them until they are demoted.
                if(m_szMemberType.equals("manager"))
                {
                    m_textSetManager.setVisibility(View.VISIBLE);
                    m_textSetManager.setText("取消管理员资格");
                    m_bDelete = false;
                    m_szSetManager ="normal";
                }
                else {
                    m_textSetManager.setVisibility(View.VISIBLE);
                    m_textSetManager.setText("设置为管理员");
                    m_bDelete = true;
                    m_szSetManager = "manager";
                }
            }
            else if(m_szLocalMemberType.equals("manager"))    //以群管理身份登录
            {
                // A manager may act only on normal members; any other pair leaves the previous
                // popup state unchanged.
                if(m_szMemberType.equals("normal"))
                {
                    // Managers cannot change roles, so only the delete action remains visible to
                    // them.
                    m_textSetManager.setVisibility(View.GONE);
                    m_bDelete = true;
                    m_szSetManager = "manager";
                }
            }
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only the group namespace commands below change this screen; each handler compares the
        // packet's ids against the shown member or group.
        if(szXNS.equals("XNS_IM"))
        {
            if(szCmd.equals("GET_HEADER_PHOTO"))
            {

            }
        }else if(szXNS.equals("XNS_GROUP"))
        {
            if(szCmd.equals("SET_MEMBER_TYPE")){
                SetMemberType(InCmdPacket);
            }else if(szCmd.equals("DELETE_GROUP_MEMBER")){
                onDelete(InCmdPacket);
            }else if(szCmd.equals("DELETE_GROUP")){
                OnDeleteGroup(InCmdPacket);
            }else if(szCmd.equals("EXIT_GROUP")){
                OnExitGroup(InCmdPacket);
            }
        }
    }
}
