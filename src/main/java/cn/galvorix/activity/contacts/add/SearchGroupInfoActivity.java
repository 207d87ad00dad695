/*
 * Shows one group's profile and lets the user either open its group chat and apply to join, or
 * answer a group invitation from the to-do list by accepting, rejecting or ignoring it. Group data
 * comes from the launching intent's parcelable, else the group manager's cache, else a server
 * fetch in loadData whose packets pass through OnC2SReceivedPacket into getGroupInfo and
 * ShowGroupInfo. The activity registers itself as a packet listener in initVariables and
 * unregisters in onDestroy. Invitation answers finish the activity with result codes 5, 6 or 7.
 * The chat button's label decides what a tap on it does, and an EXIT_GROUP event resets that
 * label.
 */
package cn.galvorix.activity.contacts.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.interfaces.IToDoResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.ContactsViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.google.zxing.WriterException;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 搜索群组信息
 */
public class SearchGroupInfoActivity extends BaseActivity implements IPacketNotify {

    private TextView m_textGroupName;
    private TextView m_textGroupcity;
    private TextView m_textType;
    private TextView m_textTheme;
    private TextView m_textBulletin;
    private TextView m_btnChat;
    private ImageView m_imageIcon;
    private Button m_btnAccept;
    private Button m_btnIgnore;
    private Button m_btnReject;
    private RelativeLayout m_layoutScan;

    /**
     * Inviting user's id, read from the "userid" extra and sent as a decimal string in every
     * invitationResult call.
     */
    private long m_ulUserID;
    private long m_groupID;
    private ImsGroupInfo m_groupInfo;
    private MyApplication m_application;
    /**
     * Id of the to-do entry, used only by onIgnore for updateState and returned in the "uid"
     * result extra.
     */
    private long m_ulUID;
    private long m_ulState;// 待办的处理状态：5 已同意，6 已拒绝
    /**
     * True when opened from a to-do invitation; selects the accept/reject/ignore layout instead of
     * the chat button.
     */
    private boolean m_bIsToDo;
    /**
     * Set while the QR card dialog is open so that a second tap cannot stack another dialog;
     * cleared by the dialog's dismiss listener.
     */
    private boolean m_isShowDlg = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_search_group_info;
    }

    /**
     * Replaces any earlier group info with a fresh object built from the packet's attributes, then
     * redraws every view from it.
     */
    private void getGroupInfo(CmdPacket InCmdPacket) {
        m_groupInfo = new ImsGroupInfo();
        m_groupInfo.m_ulGroupID = InCmdPacket.GetAttribUL("groupid");
        m_groupInfo.m_szGroupName = InCmdPacket.GetAttrib("groupname");
        m_groupInfo.m_ulCreatorID = InCmdPacket.GetAttribUL("groupcreator");
        m_groupInfo.m_szUserName = InCmdPacket.GetAttrib("groupusername");
        m_groupInfo.m_ulCreateTime = InCmdPacket.GetAttribUL("grouptime");
        m_groupInfo.m_ulGroupType = InCmdPacket.GetAttribUL("grouptype");
        m_groupInfo.m_szBulletin = InCmdPacket.GetAttrib("groupbulletin");
        m_groupInfo.m_szTheme = InCmdPacket.GetAttrib("grouptheme");
        m_groupInfo.m_ucGroupMode = InCmdPacket.GetAttribUC("groupmode");
        m_groupInfo.m_ulGroupFileSpace = InCmdPacket.GetAttribUL("groupfilespace");
        m_groupInfo.m_ulGroupFileUsed = InCmdPacket.GetAttribUL("groupfileused");
        m_groupInfo.m_ulGroupHeader = InCmdPacket.GetAttribUL("groupheader");
        m_groupInfo.m_szGroupProvince = InCmdPacket.GetAttrib("groupprovince");
        m_groupInfo.m_szGroupCity = InCmdPacket.GetAttrib("groupcity");
        m_groupInfo.m_szGroupImage = InCmdPacket.GetAttrib("groupimage");
        m_groupInfo.m_szIsShow = InCmdPacket.GetAttrib("isShow");
        ShowGroupInfo();
    }

    /**
     * Switches the base activity to its success state before filling the views, so the fetched or
     * cached data becomes visible.
     */
    private void ShowGroupInfo() {
        updateSuccessView();
        m_textGroupName.setText(m_groupInfo.m_szGroupName);
        m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
        // An empty theme hides its view instead of showing a blank line; the bulletin below
        // follows the same rule.
        if (StringUtils.isEmpty(m_groupInfo.m_szTheme))
            m_textTheme.setVisibility(View.GONE);
        else
            m_textTheme.setText(m_groupInfo.m_szTheme);

        // Province and city are joined with no separator, so "广东" and "深圳" give "广东深圳"; if either
        // is null the address line is blank.
        if (m_groupInfo.m_szGroupProvince != null && m_groupInfo.m_szGroupCity != null) {
            m_textGroupcity.setText(m_groupInfo.m_szGroupProvince + m_groupInfo.m_szGroupCity);
        } else {
            m_textGroupcity.setText("");
        }
        if (StringUtils.isEmpty(m_groupInfo.m_szBulletin))
            m_textBulletin.setVisibility(View.GONE);
        else
            m_textBulletin.setText(m_groupInfo.m_szBulletin);
        // With isShow "1" the header is chosen only by its number. Otherwise a non-empty image
        // stamp builds a URL: group 42, stamp "1700" and header 3 give HttpUrl +
        // "v1/image/groupheadericon/42?time=1700&header=3". A new stamp therefore yields a new
        // URL.
        if (m_groupInfo.m_szIsShow.equals("1")) {
            ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);
        } else if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)) {
            String header = Cmd.HttpUrl + "v1/image/groupheadericon/" + m_groupInfo.m_ulGroupID + "?time=" + m_groupInfo.m_szGroupImage + "&header=" + m_groupInfo.m_ulGroupHeader;
            ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader, header);
        } else {
            ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Stops the application from delivering packets to this activity once it is destroyed.
        m_application.RemovePacketNotifyListener(this);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Registered before loadData runs, so pushed group packets reach OnC2SReceivedPacket as
        // well as fetched ones.
        m_application.AddPacketNotifyListener(this);

        m_ulUserID = getIntent().getLongExtra("userid", 0);
        m_ulUID = getIntent().getLongExtra("uid", 0);
        m_groupID = getIntent().getLongExtra("groupid", 0);
        m_bIsToDo = getIntent().getBooleanExtra("istodo", false);
        // State defaults to -1 when absent; loadData treats -1 like the handled states 5 and 6.
        m_ulState = getIntent().getLongExtra("state", -1);

        // The intent's parcelable takes priority over the group manager's cache; if both are null,
        // loadData fetches the group from the server.
        m_groupInfo = getIntent().getParcelableExtra("cn.zhenghe.ImsGroupInfo");
        if(m_groupInfo == null){
            m_groupInfo = m_application.m_GroupMgrImpl.GetGroupInfo(m_groupID);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        m_textGroupName = (TextView) findViewById(R.id.text_groupname);
        m_textGroupcity = (TextView) findViewById(R.id.group_address);
        m_textType = (TextView) findViewById(R.id.group_type);
        m_textTheme = (TextView) findViewById(R.id.text_theme);
        m_textBulletin = (TextView) findViewById(R.id.text_bulletin);
        m_btnChat = getViewById(R.id.btn_add_chat);
        m_imageIcon = (ImageView) findViewById(R.id.image_icon);
        m_layoutScan = getViewById(R.id.group_scan_layout);
        setTitle("群信息");
        // The join label is set only outside the to-do flow, and only when the application has no
        // record of the group, meaning the user is not a member. Otherwise the layout's own label
        // stays.
        if (m_groupInfo != null) {
            if (!m_bIsToDo) {
                if (m_application.GetGroupInfo(m_groupInfo.m_ulGroupID) == null) {
                    m_btnChat.setText("申请加入");
                }
            }
            ShowGroupInfo();
        } else {
            // While no info is known the button offers joining; the packet that arrives later
            // fills the views but does not change this label.
            m_btnChat.setText("申请加入");
        }

        m_btnAccept = (Button) findViewById(R.id.btn_accept);
        m_btnReject = (Button) findViewById(R.id.btn_reject);
        m_btnIgnore = (Button) findViewById(R.id.btn_ignore);


        m_layoutScan.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Until group info exists a tap does nothing, because the QR code and the card
                // both need the group id.
                if (!m_isShowDlg && m_groupInfo != null) {
                    View viewScan = LayoutInflater.from(SearchGroupInfoActivity.this).inflate(R.layout.scan_group_dialog, null);
                    ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
                    ImageView m_groupImage = (ImageView) viewScan.findViewById(R.id.view_header);
                    TextView m_textGroupName = (TextView) viewScan.findViewById(R.id.group_name);

                    if (m_groupInfo != null) {
                        m_textGroupName.setText(m_groupInfo.m_szGroupName);
                        if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)) {
                            String header = Cmd.HttpUrl + "v1/image/groupheadericon/" + m_groupInfo.m_ulGroupID + "?time=" + m_groupInfo.m_szGroupImage + "&header=" + m_groupInfo.m_ulGroupHeader;
                            ImageLoaderUtil.setGroupHeader(m_groupImage, m_groupInfo.m_ulGroupHeader, header);
                        } else {
                            ImageLoaderUtil.setGroupHeader(m_groupImage, m_groupInfo.m_ulGroupHeader);
                        }
                    }
                    // 二维码图片有缓存则直接使用，否则生成后保存
                    String PATH = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "group", m_groupInfo.m_ulGroupID, "scan");
                    File file = new File(PATH);
                    if (file.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(PATH);
                        imageView.setImageBitmap(myBitmap);
                    } else {
                        try {
                            // The QR code encodes a join page address with the group id appended.
                            // On WriterException the image stays empty, but the card still opens.
                            String url = "http://groups.example/site_app/edm.aspx?id=87&groupid=" + m_groupInfo.m_ulGroupID;
                            Bitmap bitmap = CMTool.Create2DCode(SearchGroupInfoActivity.this,
                                    url);
                            CMTool.saveGroupBitmap(bitmap, m_groupInfo.m_ulGroupID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }

                    // The custom view is set on the window after show(), because AlertDialog
                    // installs its own layout when first shown and would replace content set
                    // earlier.
                    final Dialog cardDLG = new AlertDialog.Builder(SearchGroupInfoActivity.this).create();
                    cardDLG.show();
                    m_isShowDlg = true;
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    // Dismissal by back key, outside touch or otherwise clears the flag, so the
                    // card can be opened again.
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


        m_btnAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                // Accept sends decision 1, and reject sends 0. The local user's nickname goes with
                // the answer.
                Call<Object> call = iToDoResource.invitationResult("" + m_ulUserID, m_groupID, "", 1, m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
                UtilModel.FetchMap(SearchGroupInfoActivity.this, call, new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        try {
                            // Only "ret" equal to "ok" counts as success. A missing "ret" throws a
                            // NullPointerException, which the catch turns into the same retry
                            // toast.
                            if (data.get("ret").equals("ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("groupid", m_groupID);
                                intent.putExtra("userid", m_ulUserID);
                                // Result code 5 matches the "accepted" to-do state, so the caller
                                // can mark the entry with it.
                                setResult(5, intent);
                                finish();
                            } else {
                                toast("系统异常，请重试！");
                            }
                        } catch (Exception e) {
                            toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        toast("系统异常，请重试！");
                    }
                });
            }
        });

        m_btnReject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                Call<Object> call = iToDoResource.invitationResult("" + m_ulUserID, m_groupID, "", 0, m_application.GetLocalUserInfo().m_szNickName, "", MyApplication.m_szSessionId);
                UtilModel.FetchMap(SearchGroupInfoActivity.this, call, new ResultStringCallBack() {

                    @Override
                    public void onSuccess(Map<String, String> data) {
                        try {
                            if (data.get("ret").equals("ok")) {
                                Intent intent = new Intent();
                                intent.putExtra("groupid", m_groupID);
                                intent.putExtra("userid", m_ulUserID);
                                // Result code 6 matches the "rejected" to-do state.
                                setResult(6, intent);
                                finish();
                            } else {
                                toast("系统异常，请重试！");
                            }
                        } catch (Exception e) {
                            toast("系统异常，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        toast("系统异常，请重试！");
                    }
                });
            }
        });

        m_btnIgnore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignoring only marks the to-do entry as handled on the server; no answer is sent
                // for the invitation.
                onIgnore();
            }
        });

        m_btnChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The action is chosen by the button's current text. The labels set in initViews,
                // in the state block below and by the EXIT_GROUP event decide between opening the
                // chat and the join flow.
                if (m_btnChat.getText().toString().equals("发送消息")) {
                    // Falls back to a stub with an empty name so the conversation URI still
                    // carries a target id.
                    ImsGroupInfo groupInfo = m_application.GetGroupInfo(m_groupID);
                    if (groupInfo == null) {
                        groupInfo = new ImsGroupInfo();
                        groupInfo.m_ulGroupID = m_groupID;
                        groupInfo.m_szGroupName = "";
                    }
                    Uri uri = Uri.parse("rong://" + getApplicationInfo().processName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                                    .appendQueryParameter("targetId", groupInfo.m_ulGroupID + "")
                                    .appendQueryParameter("title", groupInfo.m_szGroupName).build();

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("isGroup", true);
                    jumpActivity(intent);
                } else {
                    MyApplication app = (MyApplication) getApplication();

                    if (m_groupInfo != null) {
                        // Membership is checked again through the group manager. A member gets a
                        // "you have already joined" dialog. Anyone else goes to
                        // AddFriendInfoActivity with type "group" and the parcelable under the
                        // same key initVariables reads.
                        ImsGroupInfo imsGroupInfo = app.m_GroupMgrImpl.GetGroupInfo(m_groupInfo.m_ulGroupID);
                        if (imsGroupInfo != null) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(SearchGroupInfoActivity.this);
                            builder.setMessage("您已经加入了该群");
                            builder.setPositiveButton("确认", null);
                            builder.create();
                            builder.show();
                        } else {
                            Intent intent = new Intent(SearchGroupInfoActivity.this, AddFriendInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("cn.zhenghe.ImsGroupInfo", m_groupInfo);
                            intent.putExtra("type", "group");
                            intent.putExtras(bundle);
                            jumpActivity(intent);
                        }
                    } else {
                        // Without any group info the page cannot apply, so it reports that the
                        // group does not exist and closes.
                        toast("该群不存在");
                        finish();
                    }
                }
            }
        });
        // Runs after the label logic above and overrides it for invitations. State 5 shows the
        // chat button labelled by membership. State 6 shows a disabled "已拒绝" button. Any other
        // state, including the -1 default, shows the answer row and hides the chat button.
        if (m_bIsToDo) {
            if (m_ulState == 5) {
                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.btn_add_chat).setVisibility(View.VISIBLE);
                if (m_application.m_GroupMgrImpl.GetGroupInfo(m_groupID) != null) {
                    m_btnChat.setText("发送消息");
                } else {
                    m_btnChat.setText("申请加入");
                }
            } else if (m_ulState == 6) {

                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.btn_add_chat).setVisibility(View.VISIBLE);
                m_btnChat.setText("已拒绝");
                m_btnChat.setTextColor(getResources().getColor(R.color.tvc3));
                m_btnChat.setBackground(getResources().getDrawable(R.drawable.contact_start_video));
                // Must follow the setOnClickListener call above, because setting a listener makes
                // a view clickable again.
                m_btnChat.setClickable(false);
            } else {
                findViewById(R.id.layout_accept).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_add_chat).setVisibility(View.GONE);
            }
        } else {

            findViewById(R.id.layout_accept).setVisibility(View.GONE);
            findViewById(R.id.btn_add_chat).setVisibility(View.VISIBLE);
        }


    }

    /**
     * Success requires "ret" equal to "ok" and returns result 7 with the to-do uid. On failure or
     * any other reply nothing happens and the user stays on the page.
     */
    private void onIgnore() {
        IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
        Call<Object> call = iToDoResource.updateState(MyApplication.m_szSessionId, m_ulUID);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> data) {
                String ret = data.get("ret");
                if (ret != null && ret.equals("ok")) {
                    Intent intent = new Intent();
                    intent.putExtra("uid", m_ulUID);
                    setResult(7, intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void loadData() {
        // The server is queried only when neither the intent nor the cache supplied the group.
        if (m_groupInfo == null) {
            Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupInfo(m_groupID);
            ContactsViewModel.FetchGroup(null, call, new ResultArrayCallBack() {

                @Override
                public void onSuccess(List data) {
                    // An empty list means the group is gone. For states 5, 6 or -1 the page just
                    // reports this and closes. For a pending invitation it first sends a rejection
                    // (decision 0), so the to-do resolves, then returns result 7 with the group
                    // and user ids.
                    if(data.size() == 0){
                        if(m_ulState == 5 || m_ulState == 6 || m_ulState == -1){
                            toast("该群不存在");
                            finish();
                        }else{
                            // 群已不存在时，拒绝该邀请后退出
                            IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                            Call<Object> call = iToDoResource.invitationResult("" + m_ulUserID, m_groupID, "", 0,m_application.GetLocalUserInfo().m_szNickName, "",MyApplication.m_szSessionId);
                            UtilModel.FetchMap(SearchGroupInfoActivity.this, call, new ResultStringCallBack() {

                                @Override
                                public void onSuccess(Map<String, String> data) {
                                    Intent intent = new Intent();
                                    intent.putExtra("groupid", m_groupID);
                                    intent.putExtra("userid", m_ulUserID);
                                    setResult(7, intent);
                                    toast("该群不存在");
                                    finish();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    toast("系统异常，请重试！");
                                    finish();
                                }
                            });
                        }

                    }
                    // Each packet goes through the same handler as pushed packets, so only
                    // FETCH_GROUP_BASEINFO packets fill the views; an empty list skips the loop.
                    for (int i = 0; i < data.size(); i++) {
                        CmdPacket cmdPacket = (CmdPacket) data.get(i);
                        OnC2SReceivedPacket(cmdPacket);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // A failed fetch leaves no data to show, so the base activity's error state is
                    // displayed.
                    updateErrorView();
                }
            });
        }

    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_GROUP") && szCmd.equals("FETCH_GROUP_BASEINFO")) {
            getGroupInfo(InCmdPacket);
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel eventBaseModel) {
        if (eventBaseModel.getMsg().equals("EXIT_GROUP")) {
            long groupId = Long.parseLong(eventBaseModel.getData());
            if (m_groupID == groupId) {
                // After leaving this group, the next tap goes to the join flow instead of opening
                // the chat.
                m_btnChat.setText("申请加入");
            }
        }
    }
}
