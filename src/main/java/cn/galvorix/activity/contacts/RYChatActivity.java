/*
 * Hosts a RongIM chat screen for either a group or a single user, as chosen by the "isGroup" extra
 * and the numeric "targetId" in the launch Uri. For groups it registers member providers so that
 * RongIM and RongCallKit can resolve member names, avatars and ids, using the local group manager
 * first and falling back to an HTTP fetch that also feeds the results back into that manager. The
 * screen closes itself when server packets or EventBus events report that the friend, the group or
 * the local user's membership is gone. It also closes older copies of itself for the same target
 * when reopened from a push.
 */
package cn.galvorix.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.group.GroupInfoActivity;
import cn.galvorix.activity.contacts.user.UserInfoActivity;
import cn.galvorix.activity.mine.FeedbackActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.viewModel.ContactsViewModel;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class RYChatActivity extends BaseActivity implements IPacketNotify {

    private MyApplication m_application;
    private boolean m_bIsGroup;
    public String m_szTargetId;
    private String m_szTitle="";
    private long m_ulGroupID;
    private long m_ulUserID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // m_bIsGroup is only assigned in initVariables, so the providers are registered only if
        // that method has already run by this point.
        if(m_bIsGroup)
        {
            //为当前群设置群成员提供者。
            RongIM.getInstance().setGroupMembersProvider(new RongIM.IGroupMembersProvider() {
                @Override
                public void getGroupMembers(String groupId, final RongIM.IGroupMemberCallback iGroupMemberCallback) {
                    // A non-null local list is used as is, even if empty; only a null list
                    // triggers the network fetch below.
                    final List<ImsGroupMemberItem> list= m_application.m_GroupMgrImpl.GetGroupMemberList(groupId);
                    if(list!=null)
                    {
                        List<UserInfo> listInfo=new ArrayList<>();
                        for(ImsGroupMemberItem item:list)
                        {
                            // An empty group nickname falls back to the user's own nickname.
                            String szName=item.m_szMemberName.length()==0?item.m_imsUserInfo.m_szNickName:item.m_szMemberName;
                            String szUrl= CMTool.getUserHeaderImageUrl(item.m_imsUserInfo.m_ulHeaderPhoto,item.m_imsUserInfo.m_ulUserHeader,item.m_imsUserInfo.m_ulUserID);
                            UserInfo info=new UserInfo(""+item.m_imsUserInfo.m_ulUserID,szName,Uri.parse(szUrl));
                            // Refreshing the cache for each member lets RongIM show the name and
                            // avatar without a separate user lookup.
                            RongIM.getInstance().refreshUserInfoCache(info);
                            listInfo.add(info);
                        }
                        iGroupMemberCallback.onGetGroupMembersResult(listInfo);
                    }
                    else
                    {
                        //发请求去请求群成员。
                        Call<Object> call= UtilHttpRequest.getIContactsResource().FetchGroupMember(Long.parseLong(groupId));
                        // The fetch is asynchronous, so the RongIM callback is answered later from
                        // onSuccess; on failure the callback is never called.
                        ContactsViewModel.FetchGroupMember(RYChatActivity.this, call, new ResultArrayCallBack() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onSuccess(List packets) {
                                List<UserInfo> listInfo=new ArrayList<>();
                                for(int i=0;i<packets.size();i++)
                                {
                                    CmdPacket cmdPacket=(CmdPacket)packets.get(i);
                                    // The packets are retagged as group member items so that the
                                    // group manager stores them like server-pushed members, and
                                    // later calls find them in the local list.
                                    cmdPacket.SetXns("XNS_GROUP");
                                    cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                                    //添加到GroupMgrImpl中。
                                    MyApplication application=(MyApplication)getApplication();
                                    application.m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                                    long ulUserID=cmdPacket.GetAttribUL("userid");
                                    long ulHeaderPhoto=cmdPacket.GetAttribUL("headerphoto");
                                    long ulUserHeader =cmdPacket.GetAttribUL("userheader");
                                    // The member name wins when non-empty, otherwise the nickname
                                    // is used, matching the local path above.
                                    String szName=cmdPacket.GetAttrib("membername").length()==0?cmdPacket.GetAttrib("nickname"):cmdPacket.GetAttrib("membername");
                                    String szUrl= CMTool.getUserHeaderImageUrl(ulHeaderPhoto,ulUserHeader,ulUserID);
                                    UserInfo info=new UserInfo(""+ulUserID,szName,Uri.parse(szUrl));
                                    RongIM.getInstance().refreshUserInfoCache(info);
                                    listInfo.add(info);
                                }
                                iGroupMemberCallback.onGetGroupMembersResult(listInfo);
                            }

                            @Override
                            public void onFailure(String message) {

                            }
                        });
                    }

                }
            });

            // RongCallKit accepts either a list returned at once or a later onGotMemberList call;
            // this provider returns the cached ids when it can, and otherwise returns null and
            // answers asynchronously.
            RongCallKit.setGroupMemberProvider(new RongCallKit.GroupMembersProvider(){
                @Override
                public ArrayList<String> getMemberList(String groupId, RongCallKit.OnGroupMembersResult onGroupMembersResult)
                {
                    // The lookup uses this screen's own group id, not the groupId argument.
                    List<ImsGroupMemberItem> list=  m_application.GetGroupMemberList(""+m_ulGroupID);
                    if(list!=null&& list.size()>0)
                    {
                        ArrayList<String> listRet=new ArrayList<>();
                        for(ImsGroupMemberItem item:list)
                        {
                            listRet.add(""+item.m_imsUserInfo.m_ulUserID);
                        }
                        if(listRet.size()>0)
                            return listRet;
                    }
                    //发送请求，获取groupid的成员user id.
                    Call<Object> call= UtilHttpRequest.getIContactsResource().FetchGroupMember(m_ulGroupID);
                    ContactsViewModel.FetchGroupMember(RYChatActivity.this, call, new ResultArrayCallBack() {
                        @Override
                        public void onSuccess(List packets) {
                            if(packets.size()>0)
                            {
                                ArrayList<String> listIds=new ArrayList<>();
                                for(int i=0;i<packets.size();i++)
                                {
                                    // A packet that throws is skipped, so one bad entry does not
                                    // drop the remaining ids.
                                    try{
                                        CmdPacket cmdPacket=(CmdPacket)packets.get(i);
                                        cmdPacket.SetXns("XNS_GROUP");
                                        cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                                        //添加到GroupMgrImpl中。
                                        m_application.m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                                        String szUserID=cmdPacket.GetAttrib("userid");
                                        listIds.add(szUserID);
                                    }catch (Exception e)
                                    {}
                                }
                                // An empty result is never reported, so the call UI gets no member
                                // list at all in that case.
                                if(listIds.size()>0)
                                    onGroupMembersResult.onGotMemberList(listIds);
                            }
                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });

                    // Null tells RongCallKit that the member list will arrive through the
                    // callback.
                    return null;
                }
            });
        }

    }
    @Override
    public int getMainLayout() {
        return R.layout.activity_ryuser_chat;
    }

    @Override
    protected void initVariables()
    {
        // Registration here is paired with removal in onDestroy; without the removal the
        // application would keep a reference to a destroyed screen.
        m_application=(MyApplication)getApplication();
        m_application.AddPacketNotifyListener(this);
        Intent intent=getIntent();
        m_bIsGroup=intent.getBooleanExtra("isGroup", false);
        // targetId must be a numeric string; a non-numeric id makes the Long.parseLong calls below
        // throw, and a launch without a data Uri fails on getData().
        m_szTargetId=intent.getData().getQueryParameter("targetId");
        if(m_bIsGroup)
        {
            // Only one of the two ids is set; the other stays 0, and later checks compare against
            // whichever matches m_bIsGroup.
            m_ulGroupID=Long.parseLong(m_szTargetId);
        }
        else
            m_ulUserID=Long.parseLong(m_szTargetId);
        m_szTitle=intent.getData().getQueryParameter("title");
    }
    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle(m_szTitle);

        if(m_bIsGroup){
            setShowRight1Image(true);
            setResourceRight1Image(R.mipmap.ic_group_info);
        }
        else
        {
            // The single user id 102 gets a text action that opens the feedback screen instead of
            // the contact-info icon.
            if(m_ulUserID==102){
                setShowRight1(false);
                m_textRight1.setText("我要投诉");
                m_textRight1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        jumpActivity(new Intent(RYChatActivity.this, FeedbackActivity.class));
                    }
                });
            }
            else
            {
                setShowRight1Image(true);
                setResourceRight1Image(R.mipmap.ic_connect_info);
            }

        }
    }

    @Override
    public void action_Right1Image(View v) {
        if(m_bIsGroup)
        {
            Intent groupInfo=new Intent(this, GroupInfoActivity.class);
            groupInfo.putExtra("groupid",m_ulGroupID);
            // Request code 10 marks results that come back from the group info screen.
            startActivityForResult(groupInfo, 10);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        else
        {
            Intent intent=new Intent(this,UserInfoActivity.class);
            Bundle bundle=new Bundle();
            ImsUserInfo userinfo=m_application.GetUserInfo(m_ulUserID);
            // When the user is not in the local cache, a stub holding just the id is passed, so
            // the info screen always receives an ImsUserInfo.
            if(userinfo==null)
            {
                userinfo=new ImsUserInfo();
                userinfo.m_ulUserID=m_ulUserID;
            }
            intent.putExtra("isChat", true);
            intent.putExtra("userid", "" + m_ulUserID);
            bundle.putParcelable("cn.zhenghe.ImsUserInfo",userinfo);
            intent.putExtras(bundle);
            jumpActivity(intent);
        }
    }

    @Override
    protected void loadData() {
        updateSuccessView();
    }
    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        // Group events are checked only in group mode because m_ulGroupID is 0 for a one-to-one
        // chat.
        if(m_bIsGroup)
        {
            if(model!=null&&model.getMsg()!=null&&model.getMsg().equals("DELETE_GROUP"))
            {
                String  szGroupID=model.getData();
                // Group ids arrive as strings, so the local id is turned into a string for the
                // comparison.
                if(szGroupID.equals(""+m_ulGroupID))
                    finish();
            }
            if(model!=null&&model.getMsg()!=null&&model.getMsg().equals("EXIT_GROUP"))
            {
                long ulOperatorID=model.getUlUserId();
                // EXIT_GROUP closes the screen only when the local user is the one who left;
                // another member leaving keeps the chat open.
                long  groupid=Long.parseLong(model.getData());
                if(m_ulGroupID==groupid&&m_application.GetLocalUserID()==ulOperatorID)
                    finish();
            }
        }
        // Any successful group creation closes this chat, whatever its target.
        if(model!=null&&model.getMsg()!=null&&model.getMsg().equals("CreateGroupSuccess"))
            finish();
        if(model!=null&&model.getMsg()!=null&&model.getMsg().equals("RYCHAT"))
        {
            // A RYCHAT event carries a target id; a matching id means a newer chat screen for the
            // same target has opened, so this one steps aside.
            if(model.getData().equals(m_szTargetId))
                finish();
        }
    }
    @Subscribe
    public void onEventMainThread(ImsGroupInfo model) {
        // Updates the title live when the info of the group on screen changes, for example after a
        // rename.
        if(m_bIsGroup&&m_ulGroupID==model.m_ulGroupID)
        {
            setTitle(model.m_szGroupName);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_application != null) {
            m_application.RemovePacketNotifyListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果已经进入RongChat了。发布消息说，关闭。
        Intent intent=getIntent();
        String szFromPush=null;
        if(intent.getData()!=null)
        {
            // Only launches whose Uri carries an "isFromPush" parameter, of any value, take part
            // in closing duplicates.
            szFromPush=intent.getData().getQueryParameter("isFromPush");
            if(szFromPush!=null){
                // Unregistering before posting keeps this screen from getting its own RYCHAT
                // event, which would match its target id and finish it; registering again
                // afterwards restores its event handling.
                EventBus.getDefault().unregister(this);
                EventBus.getDefault().post(new EventBaseModel("RYCHAT",intent.getData().getQueryParameter("targetId")));
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        //监听 DELETE_GROUP 找到是否是 Currentgroupid.如果是，退出Activity.
        String szXNS=InCmdPacket.GetXns();
        String szCmd=InCmdPacket.GetCmd();
        // DELETE_FRIEND closes only a one-to-one chat whose partner id matches.
        if(szXNS.equals("XNS_IM"))
        {
            if(szCmd.equals("DELETE_FRIEND"))
            {
                if(m_bIsGroup)
                    return;
                long ulUserID=InCmdPacket.GetAttribUL("userid");
                if(ulUserID==m_ulUserID){
                    finish();
                }
            }
        }
        if(szXNS.equals("XNS_GROUP"))
        {
            // Group packets are ignored outside group mode, so a group id of 0 never matches by
            // accident.
            if(!m_bIsGroup)
                return;
            if(szCmd.equals("DELETE_GROUP_MEMBER"))
            {
                //如果是自己被踢了。退出这个group聊天室。
                long ulGroupID=InCmdPacket.GetAttribUL("groupid");
                long ulMemberID=InCmdPacket.GetAttribUL("memberid");
                // Closes only when the removed member is the local user and the group is the one
                // on screen, so other members being removed leave it open.
                if(m_application.GetLocalUserID()==ulMemberID&&ulGroupID==m_ulGroupID)
                    finish();
            }
            if(szCmd.equals("EXIT_GROUP"))
            {
                // For EXIT_GROUP the leaver is taken from the packet sender, whereas
                // DELETE_GROUP_MEMBER carries the member in an attribute.
                long ulOperatorID=InCmdPacket.GetFromUID();
                long ulGroupID=InCmdPacket.GetAttribUL("groupid");
                if(m_application.GetLocalUserID()==ulOperatorID&&ulGroupID==m_ulGroupID)
                    finish();
            }
            if(szCmd.equals("DELETE_GROUP"))
            {
                // Deleting the group closes the chat for every member, with no check of who
                // deleted it.
                long  ulGroupID=InCmdPacket.GetAttribUL("groupid");
                if(ulGroupID==m_ulGroupID)
                    finish();
            }
        }
    }
}
