/*
 * Shows one contact's profile page and its actions. It reads a parcelled user record and a
 * "stranger" flag from the launching intent, and picks the friend or non-friend button row by
 * asking the IM core whether the user is a friend. loadData binds the passed record at once, then
 * binds again with each record a server fetch returns. OnFetchUserBaseInfo is the one place that
 * fills the views and installs the click handlers, so every handler reads whatever m_imsUserInfo
 * holds at click time. The handlers open a private chat, RongCloud voice or video calls, a dial
 * prompt, the avatar viewer, the add-friend page, or a QR card dialog whose bitmap is cached on
 * disk. An EventBus subscription closes the page when the shown user is deleted as a friend.
 */
package cn.galvorix.activity.contacts.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.BigImageViewActivity;
import cn.galvorix.activity.contacts.add.AddFriendInfoActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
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

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class UserInfosActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Raw "stranger" extra from the intent. Only the exact value "stranger" blocks friend settings
     * in action_Right1Image; null or any other value leaves the decision to the friendship check.
     */
    private String m_bIsStranger;

    /**
     * The user on display. It starts as the parcel from the intent and is replaced by each record
     * the server fetch returns.
     */
    private ImsUserInfo m_imsUserInfo;

    private RoundImageView m_userHeaderView;

    private TextView m_textNickName, m_textMobile, m_textChat, m_textFaceChat, m_textVoiceChat, m_textTime, m_textType, m_textPhone, m_textTheme, m_textMail, m_textAddress, m_textAlladd;
    private LinearLayout m_layoutMobile, m_layoutPhone;
    private ImageView m_imgScan;

    private LinearLayout m_layoutFriendChat, m_layoutOnlyChat;
    private TextView m_textOnlyChat, m_textAddFriend;

    @Override
    public int getMainLayout() {
        return R.layout.activity_connect_user;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_bIsStranger = getIntent().getStringExtra("stranger");

        // Callers must use this key. The same key is reused when the record is forwarded to the
        // settings and add-friend pages.
        m_imsUserInfo = getIntent().getExtras().getParcelable("cn.zhenghe.ImsUserInfo");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("用户详情");

        m_textNickName = (TextView) getViewById(R.id.text_nickname);
        m_textMobile = (TextView) getViewById(R.id.text_mobile);
        m_userHeaderView = (RoundImageView) getViewById(R.id.image_header);

        m_textChat = (TextView) getViewById(R.id.btn_chat);
        m_textFaceChat = (TextView) getViewById(R.id.btn_face_chat);
        m_textVoiceChat = (TextView) getViewById(R.id.btn_voice_chat);
        m_imgScan = (ImageView) getViewById(R.id.image_scan);
        m_layoutMobile = (LinearLayout) getViewById(R.id.layout_mobile);
        m_layoutPhone = (LinearLayout) getViewById(R.id.layout_phone);

        m_textTime = (TextView) getViewById(R.id.text_last_on);
        m_textType = (TextView) getViewById(R.id.text_type);
        m_textPhone = (TextView) getViewById(R.id.text_phone);
        m_textTheme = (TextView) getViewById(R.id.text_theme);
        m_textMail = (TextView) getViewById(R.id.text_mail);
        m_textAddress = (TextView) getViewById(R.id.text_address);


        m_textAlladd = (TextView) getViewById(R.id.text_all_address);

        m_layoutFriendChat = (LinearLayout) getViewById(R.id.layout_is_friend);
        m_layoutOnlyChat = (LinearLayout) getViewById(R.id.layout_not_friend);
        m_textOnlyChat = (TextView) getViewById(R.id.btn_only_chat);
        m_textAddFriend = (TextView) getViewById(R.id.btn_add_friend);

        // The friend check chooses the button row. Friends also get the settings icon in the title
        // bar, while non-friends see only the chat-only and add-friend buttons.
        if (!m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
            m_layoutOnlyChat.setVisibility(View.VISIBLE);
            m_layoutFriendChat.setVisibility(View.GONE);
        }
        else {
            setShowRight1Image(true);
            setResourceRight1Image(R.mipmap.icon_info_setting);
            m_layoutOnlyChat.setVisibility(View.GONE);
            m_layoutFriendChat.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void action_Right1Image(View v) {
        // Friendship is queried again at tap time instead of reusing the result from initViews,
        // and a page opened as a stranger is refused before that check runs.
        if (StringUtils.isEmpty(m_bIsStranger) || !m_bIsStranger.equals("stranger")) {
            if (m_application.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
                Intent   intent = new Intent(this, UserInfoSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_imsUserInfo);
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
            else {
                toast("仅好友可进行好友设置！");
            }
        }
        else {
            toast("仅好友可进行好友设置！");
        }
    }

    /**
     * Keeps repeated taps on the scan icon from stacking card dialogs. It is set when the dialog
     * is shown and cleared by its dismiss listener.
     */
    private boolean m_isShowDlg = false;

    /**
     * Builds a card with the avatar, account, nickname and real name, plus a QR image for the
     * user. The texts are filled only when a user is present, and showDialog returns at once while
     * a card is already open.
     */
    private void showDialog() {
        if (!m_isShowDlg) {
            View viewScan = LayoutInflater.from(this).inflate(R.layout.scan_dialog, null);
            ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
            ImageView userHeaderView = (ImageView) viewScan.findViewById(R.id.view_header);

            TextView m_textAccount = (TextView) getViewById(viewScan, R.id.text_account);
            TextView m_textNickname = (TextView) getViewById(viewScan, R.id.text_nickname);
            TextView m_textRealName = (TextView) getViewById(viewScan, R.id.text_real_name);

            if (m_imsUserInfo != null) {
                ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);
                m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
            }

            // Cache path for the QR bitmap. For example, user 42 gives PIC_DIR/user/42-scan.bmp.
            // If the file exists it is decoded; otherwise the code is generated from a fixed URL
            // with the user id appended and saved for next time.
            String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", m_imsUserInfo.m_ulUserID, "scan");
            File file = new File(path);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                imageView.setImageBitmap(bitmap);
            }
            else {
                try {
                    Bitmap bitmap = CMTool.Create2DCode(this, "http://app.example/site_app/edm.aspx?id=87&userid=" + m_imsUserInfo.m_ulUserID);
                    CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);

                    imageView.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            // The content view is set after show() so it replaces the layout AlertDialog installs
            // when it is first shown.
            Dialog cardDLG = new AlertDialog.Builder(this).create();
            cardDLG.show();
            // The flag is raised right after show, so further taps return early until onDismiss
            // clears it.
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

    /**
     * Closes this page with the slide animation. It is used after a private chat is started, so
     * that going back does not land here.
     */
    public void finishPage() {
        finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void loadData() {
        // Binds twice. The fetch is issued first but completes later in its callback, so the
        // parcel data appears immediately and is then replaced by the server record. When no
        // record was passed, neither step runs.
        if (m_imsUserInfo != null){
            FetchUserBaseInfo(m_imsUserInfo.m_ulUserID);
            OnFetchUserBaseInfo();
        }
    }
    /**
     * Closes the page only when the message is "DeleteFriend" and the data equals the shown user's
     * id as a decimal string. For example, id 1005 matches "1005". Each null along the way simply
     * ends the check.
     */
    @Subscribe
    public void  onEventMainThread(EventBaseModel model){
        if (model!=null){
            if (model.getMsg()!=null) {
                if (model.getMsg().equals("DeleteFriend")) {
                    if (model.getData()!=null){
                        if (model.getData().equals(""+m_imsUserInfo.m_ulUserID)) {
                            finish();
                        }
                    }
                }
            }
        }
    }
    /**
     * Converts the response array into CmdPackets and rebinds the page once per packet with a
     * fresh ImsUserInfo. With several packets the last one stays in m_imsUserInfo; an empty list
     * leaves the intent's record in place. On failure only updateSuccessView runs, so the locally
     * bound data remains.
     */
    private void FetchUserBaseInfo(long m_ulUserID) {
        Call<Object> call = UtilHttpRequest.getIUserResource().FetchUserInfo(m_ulUserID);
        UtilModel.FetchList(UserInfosActivity.this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<CmdPacket> list = CmdPacketToModel.onFetchCmdPacket(jsonArray);
                for (int i = 0; i < list.size(); i++) {
                    CmdPacket cmdPacket = list.get(i);
                    m_imsUserInfo = new ImsUserInfo(cmdPacket);
                    OnFetchUserBaseInfo();
                }
            }

            @Override
            public void onFailure(String string) {
                updateSuccessView();
            }
        });
    }

    /**
     * 加载用户基本信息
     */
    private void OnFetchUserBaseInfo() {
        // Called before the null check, so it runs even when there is no user to bind.
        updateSuccessView();
        if (m_imsUserInfo != null) {
            m_textNickName.setText(m_imsUserInfo.m_szNickName);
            // Each optional row and its divider line are hidden together when the value is empty.
            // The else branches set VISIBLE explicitly because a later rebind with new data may
            // need to show a row hidden earlier.
            if (StringUtils.isEmpty(m_imsUserInfo.m_szMobile)) {
                getViewById(R.id.layout_mobile).setVisibility(View.GONE);
                getViewById(R.id.mobile_line).setVisibility(View.GONE);
            }
            else {
                getViewById(R.id.layout_mobile).setVisibility(View.VISIBLE);
                getViewById(R.id.mobile_line).setVisibility(View.VISIBLE);
                m_textMobile.setText(m_imsUserInfo.m_szMobile);
            }
            ImageLoaderUtil.setHeader(m_userHeaderView, m_imsUserInfo);

            // The stored date is split on "/" as month/day/year, and a two-digit year gets "20" in
            // front. For example, "3/7/24" becomes "2024-3-7", which parses with yyyy-MM-dd and is
            // then turned into a relative time text by getRecentlyTime.
            if (m_imsUserInfo.m_szDate == null || m_imsUserInfo.m_szDate.length() == 0) {
                m_textTime.setText("从未登录");
            }
            else {
                try {
                    String[] dates = m_imsUserInfo.m_szDate.split("/");
                    // When the split does not give exactly three parts, the time text is left as
                    // it was.
                    if (dates.length == 3) {
                        String date = (dates[2].length() == 2 ? "20" + dates[2] : dates[2]) + "-" + dates[0] + "-" + dates[1];

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date time = sdf.parse(date);
                        date = CMTool.getRecentlyTime(time);
                        m_textTime.setText(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    m_textTime.setText(m_imsUserInfo.m_szDate);
                }
            }
            // The type text is cleared on every bind.
            m_textType.setText("");

            if (StringUtils.isEmpty(m_imsUserInfo.m_szTelephone)) {
                getViewById(R.id.layout_phone).setVisibility(View.GONE);
                getViewById(R.id.tel_line).setVisibility(View.GONE);
            }
            else {
                getViewById(R.id.layout_phone).setVisibility(View.VISIBLE);
                getViewById(R.id.tel_line).setVisibility(View.VISIBLE);
                m_textPhone.setText(m_imsUserInfo.m_szTelephone);
            }

            if (StringUtils.isEmpty(m_imsUserInfo.m_szTheme)) {
                m_textTheme.setVisibility(View.GONE);
            }
            else {
                m_textTheme.setVisibility(View.VISIBLE);
                m_textTheme.setText(m_imsUserInfo.m_szTheme);
            }

            if (StringUtils.isEmpty(m_imsUserInfo.m_szEmail)) {
                getViewById(R.id.layout_mail).setVisibility(View.GONE);
                getViewById(R.id.mail_line).setVisibility(View.GONE);
            }
            else {
                getViewById(R.id.layout_mail).setVisibility(View.VISIBLE);
                getViewById(R.id.mail_line).setVisibility(View.VISIBLE);
                m_textMail.setText(m_imsUserInfo.m_szEmail);
            }

            // A null part is joined in as empty text, so when every part is unset the combined
            // string is empty and the address row is hidden.
            String address = StringUtils.checkEmpty(m_imsUserInfo.m_szProvince)
                    + StringUtils.checkEmpty(m_imsUserInfo.m_szCity) + StringUtils.checkEmpty(m_imsUserInfo.m_szRegion);

            // The detailed-address row depends on the region row. If province, city and region are
            // all empty, both rows are hidden even when m_szAddress has a value.
            if (StringUtils.isEmpty(address)) {
                getViewById(R.id.layout_all_address).setVisibility(View.GONE);
                getViewById(R.id.layout_address).setVisibility(View.GONE);
            }
            else {
                m_textAddress.setText(address);
                getViewById(R.id.layout_address).setVisibility(View.VISIBLE);

                if (StringUtils.isEmpty(m_imsUserInfo.m_szAddress)) {
                    getViewById(R.id.layout_all_address).setVisibility(View.GONE);
                }
                else {
                    getViewById(R.id.layout_all_address).setVisibility(View.VISIBLE);
                    m_textAlladd.setText(m_imsUserInfo.m_szAddress);

                }
            }

            // Listeners are set again on every bind and replace the previous ones. Because they
            // read m_imsUserInfo when clicked, they always act on the latest record.
            m_imgScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
            m_userHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar viewer receives the user id, the photo and header values, and the
                    // isBig flag.
                    Intent intent = new Intent(UserInfosActivity.this, BigImageViewActivity.class);
                    intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
                    intent.putExtra("headerphoto", m_imsUserInfo.m_ulHeaderPhoto);
                    intent.putExtra("userheader", m_imsUserInfo.m_ulUserHeader);
                    intent.putExtra("isBig", true);
                    intent.putExtras(intent);
                    jumpActivity(intent);
                }
            });
            // The row tap does nothing when the telephone is empty. Otherwise it asks for
            // confirmation, then ACTION_DIAL opens the dialer with the number filled in without
            // placing the call.
            m_layoutPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(m_imsUserInfo.m_szTelephone)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfosActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("打电话给" + m_imsUserInfo.m_szNickName + "？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_imsUserInfo.m_szTelephone));
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                }
            });
            // Same confirm-then-dial flow as the telephone row, using the mobile number instead.
            m_layoutMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(m_imsUserInfo.m_szMobile)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfosActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("打电话给" + m_imsUserInfo.m_szNickName + "？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + m_imsUserInfo.m_szMobile));
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                }
            });
            m_textChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The conversation target is the user id as a decimal string, the same form
                    // used for call targets and for the delete event's data.
                    RongIM.getInstance().startPrivateChat(UserInfosActivity.this, "" + m_imsUserInfo.m_ulUserID, m_imsUserInfo.m_szNickName);
                    finishPage();
                }
            });
            m_textFaceChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video call runs in order: the permission check, then a refusal while any
                    // session with active time above zero exists, then a refusal without a
                    // connected and available network. Only then is the call screen started by
                    // action, limited to this app's package.
                    if (CMTool.getVideoChatPermission(UserInfosActivity.this)) {
                        RongCallSession profile = RongCallClient.getInstance().getCallSession();
                        if (profile != null && profile.getActiveTime() > 0) {
                            toast(getString(R.string.rc_voip_call_start_fail));
                        } else {
                            ConnectivityManager connectivityManager = (ConnectivityManager) UserInfosActivity.this .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetInfo == null || !activeNetInfo.isConnected() || !activeNetInfo.isAvailable()) {
                                toast(getString(R.string.rc_voip_call_network_error));
                            } else {
                                Intent intent = new Intent("io.rong.intent.action.voip.SINGLEVIDEO");
                                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                                intent.putExtra("targetId", ""+m_imsUserInfo.m_ulUserID);
                                intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                                // The start goes through the application context, which is not an
                                // activity, so the new-task flag is required.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(getPackageName());
                                (UserInfosActivity.this.getApplicationContext()).startActivity(intent);
                            }
                        }
                    }
                }
            });
            m_textVoiceChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same checks as the video call, but it starts the audio call action and
                    // launches from this activity.
                    if (CMTool.getVoicePermission(UserInfosActivity.this)) {
                        RongCallSession profile = RongCallClient.getInstance().getCallSession();
                        if (profile != null && profile.getActiveTime() > 0) {
                            toast(getString(R.string.rc_voip_call_start_fail));
                        } else {
                            ConnectivityManager connectivityManager = (ConnectivityManager) UserInfosActivity.this .getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                            if (activeNetInfo == null || !activeNetInfo.isConnected() || !activeNetInfo.isAvailable()) {
                                toast(getString(R.string.rc_voip_call_network_error));
                            } else {
                                Intent intent = new Intent("io.rong.intent.action.voip.SINGLEAUDIO");
                                intent.putExtra("conversationType", Conversation.ConversationType.PRIVATE.getName().toLowerCase());
                                intent.putExtra("targetId", ""+m_imsUserInfo.m_ulUserID);
                                intent.putExtra("callAction", RongCallAction.ACTION_OUTGOING_CALL.getName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage(getPackageName());
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            m_textOnlyChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat-only button for non-friends opens the contact through
                    // CMTool.jumpContact with the user id.
                    CMTool.jumpContact(UserInfosActivity.this, m_imsUserInfo.m_ulUserID);
                }
            });
            m_textAddFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add-friend page gets the record under the shared parcel key, along with
                    // type "user".
                    Intent   intent = new Intent(UserInfosActivity.this, AddFriendInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("cn.zhenghe.ImsUserInfo", m_imsUserInfo);
                    intent.putExtra("type", "user");
                    intent.putExtras(bundle);
                    jumpActivity(intent);
                }
            });
        }
    }

}
