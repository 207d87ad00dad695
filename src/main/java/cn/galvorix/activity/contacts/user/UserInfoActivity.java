/*
 * Chat-details screen for a one-to-one conversation with a friend: it shows avatar, nickname and
 * theme, and offers history, clearing, pinning, do-not-disturb, profile and group creation.
 * loadData acts only when an ImsUserInfo arrived in the intent. It requests fresh info from the
 * server, reads pin and notification state from RongIM, and draws the passed info at once. Server
 * replies become CmdPackets routed through OnC2SReceivedPacket, which replaces m_imsUserInfo and
 * redraws. EventBus events close the screen or reload it, and they are matched against the string
 * extra m_szUserId, while requests use the numeric ID in m_imsUserInfo.
 */
package cn.galvorix.activity.contacts.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.group.FastCreateGroupActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.OperationRong;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;
import cn.galvorix.view.SwitchButton;
import cn.galvorix.viewModel.UtilModel;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class UserInfoActivity extends BaseActivity {
    private MyApplication m_application;
    private RoundImageView m_userHeaderView;
    private RelativeLayout m_layoutShowLog;
    private TextView m_textName;
    private TextView m_textTheme;

    private ImsUserInfo m_imsUserInfo;
    private String m_szUserId;
    private RelativeLayout m_layoutCleanLog;
    /**
     * 会话置顶
     */
    private SwitchButton m_checkTop;
    /**
     * 会话免打扰
     */
    private SwitchButton m_checkIngnore;

    @Override
    public int getMainLayout() {
        return R.layout.user_info;
    }

    @Override
    protected void initVariables() {
        m_application = ((MyApplication) getApplication());
        // This string ID is used only to match EventBus events. If the extra is absent, no event
        // ever matches.
        m_szUserId = getIntent().getStringExtra("userid");
        m_imsUserInfo = getIntent().getParcelableExtra("cn.zhenghe.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("聊天详情");
        m_userHeaderView = (RoundImageView) findViewById(R.id.image_header);
        m_layoutShowLog = (RelativeLayout) findViewById(R.id.layout_log);
        m_layoutCleanLog = (RelativeLayout) findViewById(R.id.layout_clean_log);
        m_checkTop = getViewById(R.id.checkbox_top);
        m_checkIngnore = getViewById(R.id.checkbox_ingnore);
        m_textName = getViewById(R.id.text_user_name);
        m_textTheme = getViewById(R.id.text_user_theme);
    }

    @Override
    protected void loadData() {
        // Without the parcelable extra, nothing is fetched or drawn and no click handlers are
        // attached.
        if (m_imsUserInfo != null) {
            FetchUserBaseInfo(m_imsUserInfo.m_ulUserID);
            getState("" + m_imsUserInfo.m_ulUserID);
            // Draws the intent's copy right away. The server reply later redraws with fresh data.
            OnFetchUserBaseInfo();
        }
    }

    /**
     * 查詢用戶信息
     */
    private void FetchUserBaseInfo(long ulUserID) {
        Call<Object> call = UtilHttpRequest.getIUserResource().FetchUserInfo(ulUserID);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Every packet in the reply goes through the same dispatcher, which ignores
                // commands it does not know.
                List<CmdPacket> cmdPackets = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for (int i = 0; i < cmdPackets.size(); i++) {
                    CmdPacket cmdPacket = cmdPackets.get(i);
                    OnC2SReceivedPacket(cmdPacket);
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure only the loading state is cleared, and the intent's data stays on
                // screen.
                updateSuccessView();
            }
        });
    }

    private void OnFetchUserBaseInfo() {
        // Runs once from loadData and again for each matching reply packet. Each run re-registers
        // the click listeners, which replace the earlier ones.
        updateSuccessView();
        if (m_imsUserInfo != null) {
            ImageLoaderUtil.setHeader(m_userHeaderView, m_imsUserInfo);
            m_textName.setText(m_imsUserInfo.m_szNickName);
            // An empty theme hides the view instead of showing blank text.
            if (StringUtils.isEmpty(m_imsUserInfo.m_szTheme)) {
                m_textTheme.setVisibility(View.GONE);
            } else {
                m_textTheme.setText(m_imsUserInfo.m_szTheme);
            }
            m_layoutShowLog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Prefers the ID from the application's cached record and falls back to the
                    // displayed info. The target is passed as a string.
                    ImsUserInfo imsUserInfo = m_application.GetUserInfo(m_imsUserInfo.m_ulUserID);
                    Intent intent = new Intent(UserInfoActivity.this, ChatHistoryActivity.class);
                    intent.putExtra("TargetId", "" + (imsUserInfo != null ? imsUserInfo.m_ulUserID : m_imsUserInfo.m_ulUserID));
                    intent.putExtra("type", Conversation.ConversationType.PRIVATE);
                    jumpActivity(intent);
                }
            });
            m_layoutCleanLog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
                    builder.setTitle("清空聊天记录");
                    builder.setMessage("清空与该联系人的所有聊天记录？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the PRIVATE conversation keyed by the user ID as a decimal
                            // string, the same key used for pinning and notifications.
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, "" + m_imsUserInfo.m_ulUserID, new RongIMClient.ResultCallback<Boolean>() {

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    toast("聊天记录已清空");
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    toast("系统异常，请重试！");
                                }
                            });
                        }
                    });
                    // A null listener means the cancel button only dismisses the dialog.
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            });
            //会话置顶
            m_checkTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both branches forward isChecked, so the pin state always follows the switch.
                    if (isChecked) {
                        if (m_imsUserInfo != null) {
                            OperationRong.setConversationTop(UserInfoActivity.this, Conversation.ConversationType.PRIVATE, "" + m_imsUserInfo.m_ulUserID, true);
                        }
                    } else {
                        if (m_imsUserInfo != null) {
                            OperationRong.setConversationTop(UserInfoActivity.this, Conversation.ConversationType.PRIVATE, "" + m_imsUserInfo.m_ulUserID, false);
                        }
                    }
                }
            });

            m_checkIngnore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (m_imsUserInfo != null) {
                            OperationRong.setConverstionNotif(UserInfoActivity.this, Conversation.ConversationType.PRIVATE, "" + m_imsUserInfo.m_ulUserID, true);
                        }
                    } else {
                        if (m_imsUserInfo != null) {
                            OperationRong.setConverstionNotif(UserInfoActivity.this, Conversation.ConversationType.PRIVATE, "" + m_imsUserInfo.m_ulUserID, false);
                        }
                    }
                    m_checkIngnore.setChecked(isChecked);
                }
            });
            getViewById(R.id.layout_header).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, UserInfosActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole current info under the same key this screen reads its own
                    // extra from.
                    bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_imsUserInfo);
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            });

            findViewById(R.id.text_group_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserInfoActivity.this, FastCreateGroupActivity.class);
                    // Passes the friend's ID and nickname as extras to the group-creation screen.
                    intent.putExtra("friendid", m_imsUserInfo.m_ulUserID);
                    intent.putExtra("friendname", m_imsUserInfo.m_szNickName);
                    jumpActivity(intent);
                }
            });
        }
    }

    /**
     * Handles only the XNS_IM namespace. FETCH_USER_BASEINFO and FETCH_USER_INFO are treated
     * alike: each rebuilds m_imsUserInfo from the packet and redraws. Any other command is
     * ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("FETCH_USER_BASEINFO")) {
                m_imsUserInfo = new ImsUserInfo(InCmdPacket);
                OnFetchUserBaseInfo();
            } else if (szCmd.equals("FETCH_USER_INFO")) {
                m_imsUserInfo = new ImsUserInfo(InCmdPacket);
                OnFetchUserBaseInfo();
            }
        }
    }

    private void getState(String str) {
        if (str != null) {
            // With no RongIM instance, both switches keep their default state.
            if (RongIM.getInstance() == null)
                return;

            RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, str, new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    // A null conversation, for example when no chat exists yet, leaves the pin
                    // switch unchanged. Errors are ignored as well.
                    if (conversation != null) {
                        if (conversation.isTop()) {
                            m_checkTop.setChecked(true);
                        } else {
                            m_checkTop.setChecked(false);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });

            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, str, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    // Only DO_NOT_DISTURB checks the switch. Any other status unchecks it.
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                        m_checkIngnore.setChecked(true);
                    } else {
                        m_checkIngnore.setChecked(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        if (model != null && model.getMsg() != null) {
            if (model.getMsg().equals("CreateGroupSuccess")) {
                finish();
            }
            if (model.getMsg().equals("DeleteFriend")){
                if (model.getData()!=null&&model.getData().equals(m_szUserId)) {
                    finish();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ImsUserInfo userInfo) {
        if (userInfo != null) {
            // Compares the numeric ID as a string. For example, m_ulUserID 42 matches the extra
            // "42". A match replaces the info and reruns loadData, which fetches again and rereads
            // RongIM state.
            if (("" + userInfo.m_ulUserID).equals(m_szUserId)) {
                m_imsUserInfo = userInfo;
                loadData();
            }
        }
    }

}
