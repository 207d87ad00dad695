/*
 * Shows a contact's profile fetched from the server and, depending on intent extras, offers either
 * the normal chat, call and add-friend actions or accept, reject and ignore buttons for a pending
 * friend or group-join request. Extras read in initVariables decide which button rows initViews
 * makes visible. loadData sends the profile request, and its reply is converted to command packets
 * and routed through OnC2SReceivedPacket into OnFetchUserBaseInfo, which fills the views and
 * stores m_imsUserInfo. The QR card, chat and call handlers check m_imsUserInfo and do nothing
 * while it is null. Request handlers report their outcome to the caller through setResult codes
 * before finishing, and the activity is registered as an application packet listener from
 * initVariables until onDestroy.
 */
package cn.galvorix.activity.contacts.add;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.BigImageViewActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.interfaces.IToDoResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.cmdpacket.CmdPacketToModel;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;
import cn.galvorix.viewModel.UtilModel;

import com.google.zxing.WriterException;

import io.rong.callkit.RongCallAction;
import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 显示用户信息
 */
public class SearchUserInfoActivity extends BaseActivity implements IPacketNotify {

    /**
     * Avatar view, filled in OnFetchUserBaseInfo, which also makes a click on it open the enlarged
     * image.
     */
    private RoundImageView m_userHeader;

    private MyApplication m_application;
    /**
     * Null until a profile reply has been parsed; OnFetchUserBaseInfo replaces it with a new
     * object on every reply.
     */
    private ImsUserInfo m_imsUserInfo;
    private TextView m_btnChat;
    private TextView m_btnAddFriend,m_btnOnlyChat;

    private TextView m_textNickName, m_textTheme,m_textAddress,m_textMobile,m_textTelephone,m_textEmail,m_textTime;
    private TextView m_textLocation;

    private ImageView m_imgScan;

    private TextView m_btnVideo,m_btnVoice;

    /**
     * Id of the user whose profile is shown, from the "userid" extra (0 if absent); it drives the
     * fetch, the friend check and the accept/reject requests.
     */
    private long m_ulUserID;

    /**
     * Set when the QR dialog is shown and cleared by its dismiss listener, so a second tap cannot
     * stack another dialog on top.
     */
    private boolean m_isShowDlg = false;//显示二维码的dialog

    /**
     * Read from "istodo"; when true, m_ulState rather than the friend check chooses which button
     * rows appear.
     */
    private boolean m_bIsToDo; //如果通过intent传值，那么只是显示上面的两个按钮

    /**
     * States 1 and 3 get the handled-and-accepted rows, 2 and 4 the rejected look, and any other
     * value, including the default 0, the pending accept/reject/ignore row.
     */
    private long m_ulState; // 验证的处理状态

    /**
     * Record id from the "uid" extra; only onIgnore sends it and echoes it back in its result.
     */
    private long m_ulUID;

    /**
     * 0 routes accept and reject to friendResult and 4 to joinResult; with any other value those
     * two buttons do nothing.
     */
    private short m_sType; //判断看是否是群里或者是添加好友

    /**
     * Used only by the type 4 join calls and the results they return.
     */
    private long m_groupID; //群id

    private Button m_btnAccept;

    private Button m_btnReject,m_btnIgnore;

    @Override
    public int getMainLayout() {
        return R.layout.activity_search_user_info;
    }

    @Override
    protected void initVariables() {
        // All values come from the launching intent; absent extras fall back to 0 or false.
        m_application = (MyApplication) getApplication();
        m_ulUserID = getIntent().getLongExtra("userid", 0);

        m_ulUID = getIntent().getLongExtra("uid", 0);
        m_groupID = getIntent().getLongExtra("groupid",0);
        // Registers this activity as a packet listener with the application; the matching removal
        // is in onDestroy.
        m_application.AddPacketNotifyListener(this);
        m_bIsToDo = getIntent().getBooleanExtra("istodo", false);
        m_ulState = getIntent().getLongExtra("state",0);
        m_sType = getIntent().getShortExtra("type",(short)0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Only wires views and handlers and picks the visible rows; no profile data is read here,
        // since it arrives later through OnFetchUserBaseInfo.
        m_textNickName = findViewById(R.id.text_nickname);
        m_textTheme = findViewById(R.id.text_theme);
        m_textLocation = findViewById(R.id.text_all_address);
        m_textAddress = findViewById(R.id.text_address);
        m_textMobile = findViewById(R.id.text_mobile);
        m_textTelephone = findViewById(R.id.text_telephone);
        m_textEmail = findViewById(R.id.text_mail);
        m_userHeader = (RoundImageView) findViewById(R.id.image_header);
        m_imgScan = (ImageView) getViewById(R.id.image_scan);

        m_textTime = (TextView) getViewById(R.id.text_last_on);

        m_btnChat = (TextView) getViewById(R.id.btn_chat);

        m_btnVideo = (TextView) getViewById(R.id.btn_face_chat);
        m_btnVoice = (TextView) getViewById(R.id.btn_voice_chat);
        m_btnOnlyChat = (TextView) getViewById(R.id.btn_only_chat);
        // 加为好友
        m_btnAddFriend = (TextView) getViewById(R.id.btn_add_friend);

        m_btnAccept = findViewById(R.id.btn_accept);
        m_btnReject = findViewById(R.id.btn_reject);
        m_btnIgnore = findViewById(R.id.btn_ignore);


        m_imgScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks a second dialog while one is open, and the null check keeps the
                // card from opening before the profile has loaded.
                if(!m_isShowDlg && m_imsUserInfo != null) {
                    View viewScan = LayoutInflater.from(SearchUserInfoActivity.this).inflate(R.layout.scan_dialog, null);

                    ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
                    ImageView userHeaderView = (ImageView) viewScan.findViewById(R.id.view_header);
                    TextView m_textAccount = (TextView) getViewById(viewScan,R.id.text_account);
                    TextView m_textNickname = (TextView) getViewById(viewScan,R.id.text_nickname);
                    TextView m_textRealName = (TextView) getViewById(viewScan,R.id.text_real_name);

                    // If the profile has not loaded yet, the labels stay empty. The cache path and
                    // QR code below rely on the outer check of m_imsUserInfo.
                    if (m_imsUserInfo != null) {

                        ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);

                        m_textAccount.setText("账号："+m_imsUserInfo.m_szUserName);
                        m_textNickname.setText("昵称："+m_imsUserInfo.m_szNickName);
                        m_textRealName.setText("实名："+m_imsUserInfo.m_szRealName);
                    }

                    //先从缓存中查找
                    final String path = String.format(CMTool.PIC_DIR +"/%s/%s-%s.bmp", "user", m_imsUserInfo.m_ulUserID, "scan");
                    File file = new File(path);
                    if(file.exists()){
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    }else {
                        //生成二维码并缓存
                        try {
                            // On a cache miss the code is encoded into a bitmap, stored through
                            // saveUserBitmap and shown; a WriterException leaves the image blank,
                            // but the dialog still opens.
                            Bitmap bitmap = CMTool.Create2DCode(SearchUserInfoActivity.this, "http://card.example/site_app/edm.aspx?id=87&userid="+m_imsUserInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap,m_imsUserInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                    }

                    // The dialog is shown first and only then given its content view, because an
                    // AlertDialog installs its own layout on its first show and would replace
                    // content set earlier.
                    final Dialog cardDLG = new AlertDialog.Builder(SearchUserInfoActivity.this).create();
                    cardDLG.show();
                    m_isShowDlg = true;
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the flag lets the next tap on the scan icon open the card
                            // again.
                            m_isShowDlg = false;
                        }
                    });
                    cardDLG.getWindow().setContentView(viewScan);
                }
            }
        });

        m_btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept: type 0 answers a friend request and returns result code 1; type 4
                // approves a group join and returns result code 3.
                if(m_sType == 0) {

                    IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                    // The second argument 1 marks acceptance (reject sends 0); the local nickname
                    // and session id go with it.
                    Call<Object> call = iToDoResource.friendResult(m_ulUserID+"",1,m_application.GetLocalUserInfo().m_szNickName,m_application.m_szSessionId);
                    UtilModel.FetchList(SearchUserInfoActivity.this, call, new ResultArrayCallBackNew() {
                        @Override
                        public void onSuccess(ArrayList jsonArray) {
                            // A non-empty list counts as success: each string is a serialized
                            // command packet handed to the application's IM handler, then
                            // "UpdateFriend" is posted on EventBus and result 1 carries the user
                            // id back. An empty list is treated as failure.
                            if (jsonArray.size() > 0) {
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    String cmd = (String) jsonArray.get(i);
                                    CmdPacket cmdPacket = new CmdPacket();
                                    cmdPacket.SetString(cmd);
                                    m_application.m_IMCImpl.OnC2SReceivedPacket(cmdPacket);
                                }
                                EventBus.getDefault().post(new EventBaseModel("UpdateFriend"));

                                Intent intent = new Intent();
                                intent.putExtra("userid", m_ulUserID);
                                setResult(1, intent);
                                finish();
                            } else {
                                CMTool.toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            CMTool.toast("系统异常，请重试！");
                        }
                    });


                }else if(m_sType == 4){


                    IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                    // joinResult takes the applicant id as a string, the group id, flag 1 for
                    // approval, the local nickname and the session id; empty strings fill the
                    // remaining slots.
                    Call<Object> call = iToDoResource.joinResult(m_ulUserID +"",m_groupID, "",1, m_application.GetLocalUserInfo().m_szNickName, "", m_application.m_szSessionId);
                    UtilModel.FetchMap(SearchUserInfoActivity.this,call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            try {
                                // Only ret equal to "ok" counts as success; a map without "ret"
                                // throws inside the try and ends in the same error toast.
                                if(map.get("ret").equals("ok")){

                                    Intent intent = new Intent();
                                    intent.putExtra("groupid",m_groupID);
                                    intent.putExtra("userid", m_ulUserID);
                                    // Result 3 returns both the group and user ids. finish() only
                                    // marks the activity for closing, so the "UpdateGroup" post
                                    // after it still runs.
                                    setResult(3,intent);
                                    finish();

                                    EventBus.getDefault().post(new EventBaseModel("UpdateGroup"));
                                }else{
                                    CMTool.toast("系统异常，请重试！");
                                }
                            } catch (Exception e) {
                                CMTool.toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            CMTool.toast("系统异常，请重试！");
                        }
                    });

                }
            }
        });


        m_btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject mirrors accept with flag 0, returning result 2 for a friend request and 4
                // for a group join.
                if(m_sType == 0) {
                    IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                    Call<Object> call = iToDoResource.friendResult(m_ulUserID+"",0,m_application.GetLocalUserInfo().m_szNickName, m_application.m_szSessionId);
                    UtilModel.FetchList(SearchUserInfoActivity.this, call, new ResultArrayCallBackNew() {
                        @Override
                        public void onSuccess(ArrayList jsonArray) {
                            // The reverse of accept: here an empty list is success, and any
                            // returned command strings are treated as an error.
                            if(jsonArray.size()==0) {
//                                刷新待处理好友请求列表
                                Intent intent2 = new Intent();
                                intent2.putExtra("userid", m_ulUserID);
                                setResult(2,intent2);
                                finish();
                            } else {
                                CMTool.toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            CMTool.toast("系统异常，请重试！");
                        }
                    });
                }else if(m_sType == 4) {
                    IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
                    Call<Object> call = iToDoResource.joinResult(m_ulUserID +"", m_groupID,"",0, m_application.GetLocalUserInfo().m_szNickName,"",  m_application.m_szSessionId);
                    UtilModel.FetchMap(SearchUserInfoActivity.this,call, new ResultStringCallBack() {
                        @Override
                        public void onSuccess(Map<String, String> map) {
                            try {
                                if(map.get("ret").equals("ok")){
                                    Intent intent = new Intent();
                                    intent.putExtra("groupid",m_groupID);
                                    intent.putExtra("userid", m_ulUserID);
                                    // Result 4 carries the group and user ids back, like the
                                    // accept path but with no EventBus post.
                                    setResult(4,intent);
                                    finish();
                                }else{
                                    CMTool.toast("系统异常，请重试！");
                                }
                            } catch (Exception e) {
                                CMTool.toast("系统异常，请重试！");
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            CMTool.toast("系统异常，请重试！");
                        }
                    });
                }
            }
        });
        m_btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore sends the same request for both types; see onIgnore.
                onIgnore();
            }
        });

        setTitle("联系人信息");

        m_btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until the profile has loaded; otherwise opens a private
                // conversation keyed by the user id as a string and titled with the nickname, then
                // closes this page with the slide transition.
                if (m_imsUserInfo == null) return;
                RongIM.getInstance().startPrivateChat(SearchUserInfoActivity.this,
                        m_imsUserInfo.m_ulUserID+"", m_imsUserInfo.m_szNickName);
                finishPage();
            }
        });

        m_btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new video call is refused while a call session is active (active time above
                // zero), and also when no connected, available network is reported.
                RongCallSession callSession = RongCallClient.getInstance().getCallSession();
                // 判断当前是否正在通话中，如果有正在进行的通话，不允许打开新的通话界面
                if (callSession != null && callSession.getActiveTime() > 0) {
                    toast(getString(R.string.rc_voip_call_start_fail));
                } else {
                    ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = con.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnected()
                            || !networkInfo.isAvailable()) {
                        toast(getString(R.string.rc_voip_call_network_error));
                        return;
                    }
                    // The profile check comes after the call and network checks, so those toasts
                    // still appear before the profile has loaded.
                    if (m_imsUserInfo == null) return;
                    // The call screen is started by action string, limited to this package by
                    // setPackage, with the user id as target. It is launched from the application
                    // context, which needs FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent("io.rong.intent.action.voip.SINGLEVIDEO");
                    intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                    intent.putExtra("targetId", m_imsUserInfo.m_ulUserID+"");
                    intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(getPackageName());
                    getApplicationContext().startActivity(intent);

                }
            }
        });

        m_btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call and network checks as the video button, but it starts the audio call
                // screen from the activity itself.
                RongCallSession callSession = RongCallClient.getInstance().getCallSession();

                if (callSession != null && callSession.getActiveTime() > 0) {
                    toast(getString(R.string.rc_voip_call_start_fail));
                } else {
                    ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = con.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isConnected()
                            || !networkInfo.isAvailable()) {
                        toast(getString(R.string.rc_voip_call_network_error));
                        return;
                    }
                    if (m_imsUserInfo == null) return;
                    Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
                    intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                    intent.putExtra("targetId", m_imsUserInfo.m_ulUserID+"");
                    intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
            }
        });


        m_btnOnlyChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares the shown id with the local user's id so users cannot open a chat with
                // themselves; any other id goes to jumpContact.
                long userId = m_imsUserInfo.m_ulUserID;
                long localUserId = m_application.GetLocalUserID();
                if (userId == localUserId) {
                    CMTool.toast("不能和自己聊天");
                } else {
                    CMTool.jumpContact(SearchUserInfoActivity.this, m_imsUserInfo.m_ulUserID);
                }
            }
        });

        m_btnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same self-check as the chat button; otherwise the whole profile is passed to
                // AddFriendInfoActivity as a Parcelable together with type "user".
                long userId = m_imsUserInfo.m_ulUserID;
                long localUserId = m_application.GetLocalUserID();
                if (userId == localUserId) {
                    CMTool.toast("不能添加自己为好友");
                } else {
                    Intent intent = new Intent(SearchUserInfoActivity.this,AddFriendInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_imsUserInfo);
                    intent.putExtra("type","user");
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            }
        });


        //如果是联系人和群的验证，根据处理状态显示对应按钮
        if(m_bIsToDo) {

            // Request mode, state 1 or 3: the friend check still picks the row, e.g. state 3 for a
            // user already in the friend list shows layout_is_friend, otherwise layout_not_friend.
            if (m_ulState == 1 || m_ulState == 3){ //已同意的记录

                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                //根据是否为好友显示对应按钮
                if(m_application.m_IMCImpl.IsMyFriend(m_ulUserID)) {
                    findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
                    findViewById(R.id.layout_is_friend).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_is_friend).setVisibility(View.GONE);
                    findViewById(R.id.layout_not_friend).setVisibility(View.VISIBLE);
                }

            } else if(m_ulState == 2 || m_ulState == 4){

                findViewById(R.id.layout_accept).setVisibility(View.GONE);
                findViewById(R.id.layout_is_friend).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
                findViewById(R.id.layout_otherchat).setVisibility(View.GONE);

                // Rejected records reuse the chat button as a grey, non-clickable "已拒绝" label, and
                // the other chat options row is hidden.
                m_btnChat.setText("已拒绝");
                m_btnChat.setTextColor(getResources().getColor(R.color.tvc3));
                m_btnChat.setBackground(getResources().getDrawable(R.drawable.contact_start_video));
                m_btnChat.setClickable(false);
            } else {  //说明待处理，显示接受和拒绝按钮
                findViewById(R.id.layout_accept).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
                findViewById(R.id.layout_is_friend).setVisibility(View.GONE);
            }

        } else {
            // Outside request mode the accept row is always hidden and friendship alone picks
            // between the two action rows.
            findViewById(R.id.layout_accept).setVisibility(View.GONE);
            if(m_application.m_IMCImpl.IsMyFriend(m_ulUserID)) {
                findViewById(R.id.layout_not_friend).setVisibility(View.GONE);
                findViewById(R.id.layout_is_friend).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_is_friend).setVisibility(View.GONE);
                findViewById(R.id.layout_not_friend).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends updateState for record m_ulUID. On ret "ok" with type 0 or 4 it returns result 7 with
     * the uid and closes; other types, other replies and failed requests leave the page as it is.
     */
    private void onIgnore() {

        IToDoResource iToDoResource = UtilHttpRequest.getIToDoResource();
        Call<Object> call = iToDoResource.updateState(m_application.m_szSessionId, m_ulUID);
        UtilModel.FetchMap(SearchUserInfoActivity.this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret = map.get("ret");
                if (ret != null && ret.equals("ok")) {
                    if(m_sType == 0) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("uid", m_ulUID);
                        setResult(7, intent2);
                        finish();
                    } else if(m_sType == 4) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("uid", m_ulUID);
                        setResult(7, intent2);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @Override
    protected void loadData() {
        // Starts the profile request for the id taken from the intent.
        FetchUserBaseInfo(m_ulUserID);
    }
    //请求服务器获取用户信息
    private void FetchUserBaseInfo(final long m_ulUserID){

        // The parameter has the same name and value as the field, so the request goes out for the
        // id from the intent.
        Call<Object> call= UtilHttpRequest.getIUserResource().FetchUserInfo(m_ulUserID);
        UtilModel.FetchList(SearchUserInfoActivity.this,call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The reply array is converted to packets; none means the user does not exist, so
                // the page toasts and finishes. Each packet goes through OnC2SReceivedPacket, so
                // only XNS_IM packets with the two fetch commands fill the page.
                List<CmdPacket> cmdPackets= CmdPacketToModel.onFetchCmdPacket(jsonArray);
                if(cmdPackets.size()==0){
                    toast("用户不存在");
                    finish();
                }
                for (int i=0;i<cmdPackets.size();i++){
                    CmdPacket cmdPacket=cmdPackets.get(i);
                    OnC2SReceivedPacket(cmdPacket);
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure the page is shown without data; m_imsUserInfo stays null, so the
                // guarded buttons stay inert.
                updateSuccessView();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initVariables.
        m_application.RemovePacketNotifyListener(this);
    }

    private void OnFetchUserBaseInfo(CmdPacket inCmdPacket) {
        // Switches the page to its loaded state, then builds the profile from the packet and fills
        // each section.
        updateSuccessView();
        m_imsUserInfo = new ImsUserInfo(inCmdPacket);

        // The nickname is parsed as HTML, so markup in it is rendered instead of shown as tags.
        m_textNickName.setText(Html.fromHtml(m_imsUserInfo.m_szNickName));
        if(StringUtils.isEmpty(m_imsUserInfo.m_szTheme)){
            m_textTheme.setVisibility(View.GONE);
        }else{
            m_textTheme.setText(m_imsUserInfo.m_szTheme);
        }
        if(m_imsUserInfo.m_szDate == null || m_imsUserInfo.m_szDate.length() == 0){
            m_textTime.setText("从未登录");
        }else{
            try {

                // 日期格式为 月/日/年，年份可能只有两位
                String [] dates = m_imsUserInfo.m_szDate.split("/");
                // The date is read as month/day/year: "12/05/21" splits into ["12","05","21"], the
                // two-digit year becomes "2021", and "2021-12-05" is parsed as yyyy-MM-dd and
                // turned into a relative label by getRecentlyTime. If parsing fails, the raw
                // string is shown.
                String year = dates[2].length() == 2? "20" + dates[2]:dates[2];
                String date = year + "-" + dates[0] +"-" + dates[1];
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date time = sdf.parse(date);
                String datetime = CMTool.getRecentlyTime(time);
                m_textTime.setText(datetime);

            } catch (ParseException e) {
                e.printStackTrace();
                m_textTime.setText(m_imsUserInfo.m_szDate);
            }
        }

        // Province, city and region are joined with no separator; the address block hides only
        // when the joined text is empty, and the detailed address shows only inside a visible
        // block.
        String position = m_imsUserInfo.m_szProvince + m_imsUserInfo.m_szCity + m_imsUserInfo.m_szRegion;
        if(StringUtils.isEmpty(position)){
            getViewById(R.id.layout_address).setVisibility(View.GONE);
            m_textAddress.setVisibility(View.GONE);
            m_textLocation.setVisibility(View.GONE);
        }else{
            getViewById(R.id.layout_address).setVisibility(View.VISIBLE);
            m_textAddress.setText(position);

            if(StringUtils.isEmpty(m_imsUserInfo.m_szAddress)){
                m_textLocation.setVisibility(View.GONE);
            }else{
                m_textLocation.setVisibility(View.VISIBLE);
                m_textLocation.setText(m_imsUserInfo.m_szAddress);
            }
        }
        // Each empty contact field hides its text, its row and the divider line below it; the same
        // pattern repeats for telephone and mail.
        if(StringUtils.isEmpty(m_imsUserInfo.m_szMobile)){
            m_textMobile.setVisibility(View.GONE);
            getViewById(R.id.layout_mobile).setVisibility(View.GONE);
            getViewById(R.id.mobile_line).setVisibility(View.GONE);
        }else{
            m_textMobile.setText(m_imsUserInfo.m_szMobile);
        }
        if(StringUtils.isEmpty(m_imsUserInfo.m_szTelephone)){
            m_textTelephone.setVisibility(View.GONE);
            getViewById(R.id.layout_phone).setVisibility(View.GONE);
            getViewById(R.id.tel_line).setVisibility(View.GONE);
        }else{
            m_textTelephone.setText(m_imsUserInfo.m_szTelephone);
        }
        if(StringUtils.isEmpty(m_imsUserInfo.m_szEmail)){
            m_textEmail.setVisibility(View.GONE);
            getViewById(R.id.layout_mail).setVisibility(View.GONE);
            getViewById(R.id.mail_line).setVisibility(View.GONE);
        }else{
            m_textEmail.setText(m_imsUserInfo.m_szEmail);
        }

        ImageLoaderUtil.setHeader(m_userHeader, m_imsUserInfo);
        // Tapping the avatar opens BigImageViewActivity with the user id, both header photo values
        // and isBig set to true.
        m_userHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchUserInfoActivity.this, BigImageViewActivity.class);
                intent.putExtra("userid",m_imsUserInfo.m_ulUserID);
                intent.putExtra("headerphoto",m_imsUserInfo.m_ulHeaderPhoto);
                intent.putExtra("userheader",m_imsUserInfo.m_ulUserHeader);
                intent.putExtra("isBig",true);
                intent.putExtras(intent);
                jumpActivity(intent);
            }
        });
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Only namespace XNS_IM with FETCH_USER_BASEINFO or FETCH_USER_INFO is handled, and both
        // go to the same handler; every other packet is ignored.
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_IM")){
            if (szCmd.equals("FETCH_USER_BASEINFO")){
                OnFetchUserBaseInfo(InCmdPacket);
            } else if (szCmd.equals("FETCH_USER_INFO")){
                OnFetchUserBaseInfo(InCmdPacket);
            }
        }
    }

    public void finishPage() {
        // Called right after finish(), so the page closes with the in-from-right and out-to-left
        // animations instead of the default transition.
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
