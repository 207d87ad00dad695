/*
 * Shows the local user's own card in one group: nickname, phone, email and remark. Group-specific
 * values are used when present, otherwise the values come from the local user profile. Tapping a
 * row opens GroupMemberSettingTextActivity with a field code and the group id. The display is
 * rebuilt from the group manager's cache by initUI whenever a "GROUP_MEMBER_ITEM" packet or a
 * "SET_GROUPMEMBER" event arrives. Group deletion, or the local user leaving this group, closes
 * the screen.
 */
package cn.galvorix.activity.contacts.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的群名片
 */
public class GroupMemberSettingActivity extends BaseActivity implements IPacketNotify, View.OnClickListener {

    /**
     * Defaults to -1 when the intent lacks "groupid", so cache lookups and event comparisons then
     * match no real group.
     */
    private long m_ulGroupID;
    private MyApplication m_application;
    private RelativeLayout m_layoutNickName;
    private RelativeLayout m_layoutPhone;
    private RelativeLayout m_layoutEmail;
    private RelativeLayout m_layoutRemark;
    private TextView m_textNickName;
    private TextView m_textPhone;
    private TextView m_textEmail;
    private TextView m_textRemark;

    private ImsGroupMemberItem m_memberItem;


    @Override
    public int getMainLayout() {
        return R.layout.activity_group_personal_card;
    }

    private void initUI(){

        // Looks up the local user's member entry for this group on every call, so each refresh
        // reflects the latest cached values.
        m_memberItem = m_application.m_GroupMgrImpl.GetGroupMemberItem(m_ulGroupID, m_application.GetLocalUserID());
        ImsUserInfo userInfo = m_application.GetLocalUserInfo();
        // Each field falls back to the local user profile only when the group value is empty. With
        // no member entry at all, the remark keeps whatever the layout already shows.
        if(m_memberItem != null){
            if(!StringUtils.isEmpty(m_memberItem.m_szMemberName))
                m_textNickName.setText(m_memberItem.m_szMemberName);
            else
                m_textNickName.setText(userInfo.m_szNickName);
            if(!StringUtils.isEmpty(m_memberItem.m_szMemberMobile))
                m_textPhone.setText(m_memberItem.m_szMemberMobile);
            else
                m_textPhone.setText(userInfo.m_szMobile);
            if(!StringUtils.isEmpty(m_memberItem.m_szMemberEmail))
                m_textEmail.setText(m_memberItem.m_szMemberEmail);
            else
                m_textEmail.setText(userInfo.m_szEmail);
            m_textRemark.setText(m_memberItem.m_szMemberRemark);
        }else{
            m_textNickName.setText(userInfo.m_szNickName);
            m_textPhone.setText(userInfo.m_szMobile);
            m_textEmail.setText(userInfo.m_szEmail);
        }
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication)getApplication();
        m_application.AddPacketNotifyListener(this);
        m_ulGroupID = getIntent().getLongExtra("groupid", -1);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_textNickName = (TextView)findViewById(R.id.set_nickname_text);
        m_textPhone = (TextView)findViewById(R.id.set_cellphone_text);
        m_textEmail = (TextView)findViewById(R.id.set_email_text);
        m_textRemark = (TextView)findViewById(R.id.set_remark_text);
        m_layoutNickName =(RelativeLayout)findViewById(R.id.userset_nickname_layout);
        m_layoutPhone =(RelativeLayout)findViewById(R.id.userset_cellphone_layout);
        m_layoutEmail =(RelativeLayout)findViewById(R.id.userset_email_layout);
        m_layoutRemark =(RelativeLayout)findViewById(R.id.userset_remark_layout);
        setTitle("我的群名片");

        m_layoutNickName.setOnClickListener(this);
        m_layoutPhone.setOnClickListener(this);
        m_layoutEmail.setOnClickListener(this);
        m_layoutRemark.setOnClickListener(this);

        // Must run after the views above are found, since initUI writes to them.
        initUI();
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }

    /**
     * The packet is parsed into a new item by the group manager; initUI then rereads the member
     * entry from the group manager instead of using this local object.
     */
    private void OnSetGroupPersonalInfo(CmdPacket inCmdPacket){
        ImsGroupMemberItem memberItem = new ImsGroupMemberItem();
        m_application.m_GroupMgrImpl.PopCmdPacketToImsGroupMemberItem(inCmdPacket, memberItem);
        initUI();
    }

     @Override
    public void onClick(View v) {
        // Each row maps to a field code that tells the editor screen which value to change.
        switch (v.getId())
        {
            case R.id.userset_nickname_layout:
                OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_NICKNAME);
                break;
            case R.id.userset_cellphone_layout:
                OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_CELLPHONE);
                break;
            case R.id.userset_email_layout:
                OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_EMAIL);
                break;
            case R.id.userset_remark_layout:

                OnShowSetTextActivity(GroupMemberSettingTextActivity.SET_USERINFO_REMARK);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_application.RemovePacketNotifyListener(this);
    }
    private void OnShowSetTextActivity(short sType){
        Intent intent = new Intent(this,GroupMemberSettingTextActivity.class);
        // Both extras are required by the editor: which field to edit and which group's card it
        // belongs to.
        intent.putExtra("SET_TYPE", sType);
        intent.putExtra("groupid", m_ulGroupID);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket)
    {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        // Only member-item packets in the group namespace refresh this screen.
        if(szXNS.equals("XNS_GROUP"))
        {
            if(szCmd.equals("GROUP_MEMBER_ITEM"))
            {
                OnSetGroupPersonalInfo(InCmdPacket);
            }
        }
    }
    /**
     * EventBus subscriber for EventBaseModel posts; each message name below is checked
     * independently.
     */
    @Subscribe
    public void onEventMainThread(EventBaseModel model){
        if(model.getMsg().equals("SET_GROUPMEMBER")){
           initUI();
        }
        // The event data carries the group id as decimal text, so it is compared with the string
        // form of m_ulGroupID.
        if(model.getMsg().equals("DELETE_GROUP")){
              String groupid =   model.getData();
              if(groupid.equals(""+m_ulGroupID)){
                  finish();
              }
        }
        // Long.parseLong throws if the data is not a number. The screen closes only when the exit
        // concerns this group and the leaving user is the local user.
        if(model.getMsg().equals("EXIT_GROUP")){
            long ulMemberID =  model.getUlUserId();
            long ulGroupID  =  Long.parseLong(model.getData());
            if(m_ulGroupID == ulGroupID){
                if (m_application.GetLocalUserID() == ulMemberID)
                    finish();
            }
        }
    }
}
