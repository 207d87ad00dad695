/*
 * Shows one group's details and settings. The screen takes the group id from the "groupid" extra,
 * reads the cached group record and the local user's member record from the application, and draws
 * everything through ShowGroupInfo. That redraw enables the editing controls only when the local
 * user's member type is "creator" or "manager". If the member record is missing, loadData fetches
 * the member list over HTTP, passes each entry to the group manager as a member packet, and draws
 * the screen again. Pushed group packets (IPacketNotify) and EventBus events about the same group
 * cause a redraw, or close the screen when the local user leaves or the group is deleted. Setting
 * changes go through SetGroupType or DeleteExitGroup, and both act only when the server replies
 * with "ret" equal to "ok".
 */
package cn.galvorix.activity.contacts.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.ChatHistoryActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IGroupResource;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsGroupInfo;
import cn.galvorix.model.ImsGroupMemberItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.OperationRong;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.RoundImageView;
import cn.galvorix.view.SwitchButton;
import cn.galvorix.viewModel.ContactsViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.google.zxing.WriterException;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * Implements IPacketNotify so the application can push group packets into OnC2SReceivedPacket. The
 * listener is added in initVariables and removed in onDestroy, so packets are delivered only
 * between those two calls.
 */
public class GroupInfoActivity extends BaseActivity implements IPacketNotify {

    private TextView m_textGroupName;
    private TextView m_textGroupCity;
    private TextView m_textCreateTime;
    private TextView m_textType;
    private TextView m_textTheme;
    private TextView m_textBulletin;
    private TextView m_textMemberCount, m_textShow;
    private PopupWindow m_popupGroupClass;

    private RelativeLayout m_layoutMember, m_layoutScan;
     private RelativeLayout m_layoutShowlog, m_layoutClaenLog;
    private RelativeLayout m_layoutCard, m_layoutGroupFile;
    private RelativeLayout m_layoutTheme, m_layoutBulletin;
    private LinearLayout m_layoutType,m_layoutAddress;

    private RoundImageView m_imageIcon;
    private RelativeLayout m_layoutAddGroupMember, m_layoutGroupHeader, m_layoutExitGroup;
    private PopupWindow m_popupMore;

    /**
     * Set when the QR-code dialog opens and cleared by that dialog's dismiss listener, so repeated
     * taps while it is open do not stack a second dialog.
     */
    private boolean m_isShowDlg = false;

    private MyApplication m_app;
 
    private List<ImsUserInfo> m_listUserInfo;

    /**
     * Rebuilt on every ShowGroupInfo pass over m_listUserInfo, so it always wraps the list that
     * was just refilled.
     */
    private GridApapter m_GridAdapter;

    private MyGridView m_gridview;

    private Bitmap m_bitmapSource, m_bitmapDes;

    private SwitchButton m_checkBoxTop, m_checkBoxIngnore, m_checkBoxOpen;

    /**
     * The cached record for the shown group. It is replaced by ImsGroupInfo events with the same
     * id. If it is null when initViews runs, no listeners are attached and the screen toasts and
     * finishes.
     */
    private ImsGroupInfo m_groupInfo;

    /**
     * m_groupMemberItem is the local user's membership in this group, and null means no record is
     * loaded. It decides the role-based layout and the label in the exit menu. m_otherMemberItem
     * holds the member last tapped in the grid.
     */
    private ImsGroupMemberItem m_otherMemberItem, m_groupMemberItem;

    /**
     * The id from the launching intent, or -1 when the "groupid" extra is absent. Incoming events
     * and packets are compared against it.
     */
    private long m_groupId;

    private Handler m_handler;

    /**
     * The number of grid columns that fit the screen width. GridApapter also uses it as the
     * maximum number of members shown.
     */
    private int m_colums;

    private MyAdapter m_adapterGroupClass;

    /**
     * When true, both the back key and the cancel button return result code 100 to the caller.
     */
    private boolean m_bClearAllData;

    /**
     * The label last chosen in the group-type popup. MyAdapter.setGroupClass uses it to preselect
     * the matching row.
     */
    private String m_szGroupClass = "";

    @Override
    public void onBtnCancel() 
    {
        // The result is set before handing off to the base handler, so the code is already in
        // place when the activity closes.
        if (m_bClearAllData) {
            setResult(100);
        }
        super.onBtnCancel();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_group_info;
    }

    @Override
    public void action_Right1Image(View v) {
        // A new popup is built on each tap of the right-hand title image, so its label reflects
        // the current member type.
        InitMenuPopWindow();
    }

       /**
        * Loads the member list for the given group over HTTP. Each element is cast to CmdPacket
        * and given to the group manager, which stores it as a member item. The local member record
        * is then read again and the screen is redrawn.
        */
       public void FetchGroupMembers(long m_ulGroupID) {
        Call<Object> call = UtilHttpRequest.getIContactsResource().FetchGroupMember(m_ulGroupID);
        ContactsViewModel.FetchGroupMember(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {

                for (int i = 0; i < list.size(); i++) {
                    try {
                        CmdPacket cmdPacket = (CmdPacket) list.get(i);
                        // The namespace and command are stamped onto each element so the group
                        // manager handles it as a GROUP_MEMBER_ITEM packet, the same kind it
                        // receives from a push.
                        cmdPacket.SetXns("XNS_GROUP");
                        cmdPacket.SetCmd("GROUP_MEMBER_ITEM");
                        // An exception on one element is caught and ignored, so the remaining
                        // elements are still processed.
                        m_app.m_GroupMgrImpl.OnC2SReceivedPacket(cmdPacket);
                    }
                          catch (Exception e) 
                          {
                    }
                }
                    // This runs only after every element has been handed over, so the lookup sees
                    // the full list. If the local user is not in that list, the result stays null.
                    m_groupMemberItem = m_app.GetGroupMemberItem(m_groupInfo.m_ulGroupID, m_app.GetLocalUserID());
                    ShowGroupInfo();
                }

            // On failure nothing changes, and the screen keeps the non-member layout that
            // ShowGroupInfo chose.
            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }
 

    /**
     * Builds the bottom exit/dissolve sheet. ShowGroupInfo hides the right-hand menu image while
     * m_groupMemberItem is null, which is what lets this method read m_szMemberType without a null
     * check.
     */
    private void InitMenuPopWindow() {
        View popView = LayoutInflater.from(this.getApplication()).inflate(R.layout.view_groupinfo_exit, null);
        LinearLayout layoutExit = (LinearLayout) popView.findViewById(R.id.layout_exit);
        LinearLayout layoutCancel = (LinearLayout) popView.findViewById(R.id.layout_cancel);
        TextView textExit = (TextView) popView.findViewById(R.id.text_exit);
        // The label shows "dissolve" for the "creator" member type and "leave" for any other type.
        // The action in the exit handler below is chosen separately, by comparing the creator id.
        if (m_groupMemberItem.m_szMemberType.equals("creator")
                ) {
            textExit.setText("解散该群");
        } else {
            textExit.setText("退出该群");
        }
        // The inflated root covers the whole screen, so a tap on the dimmed area around the
        // buttons closes the sheet.
        popView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                m_popupMore.dismiss();

            }
        });
        layoutExit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_popupMore.dismiss();
                // An isCreate value of 1 asks the server to dissolve the group, and 0 asks it to
                // remove only the local user.
                if (m_groupInfo.m_ulCreatorID == m_app.GetLocalUserID()) {
                    DeleteExitGroup(m_groupInfo.m_ulGroupID, 1);
                } else {
                    DeleteExitGroup(m_groupInfo.m_ulGroupID, 0);
                }
            }
        });
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_popupMore.dismiss();
            }
        });
        // The sheet is sized to fill the screen so its tinted background covers the whole
        // activity.
        m_popupMore = new PopupWindow(popView, LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        m_popupMore.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_popupMore.setAnimationStyle(R.style.AnimBottom);
        // This replaces the transparent background set two lines up. The ARGB value has an alpha
        // of 0xb0, which is 176 of 255, about 69 percent opaque black.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        m_popupMore.setBackgroundDrawable(dw);
        // The sheet is anchored to the scroll view at the bottom centre, with no offset.
        m_popupMore.showAtLocation((View) findViewById(R.id.scrollView1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Focus and outside-touch are set after showing, and the update() call below applies them
        // to the window that is already shown.
        m_popupMore.setFocusable(true);
        m_popupMore.setOutsideTouchable(true);
        m_popupMore.update();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen redraws from m_groupInfo. SetGroupType also calls this method
        // directly to redraw after a successful change.
        ShowGroupInfo();
    }

    @Subscribe
    public void onEventMainThread(ImsGroupInfo model) {
        // Only a record for the shown group replaces the held one, so later redraws use the new
        // data.
        if (model.m_ulGroupID == m_groupId) {
            m_groupInfo = model;
            ShowGroupInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in initVariables. Without it the application would
        // keep notifying a destroyed activity.
        m_app.RemovePacketNotifyListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here so the close plays the reverse slide animation. Returning
        // true stops the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_bClearAllData) {
                setResult(100);
            }
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Must run before initViews, because initViews reads m_groupInfo to decide whether to attach
     * listeners or finish.
     */
    @Override
    protected void initVariables() 
    {
        m_adapterGroupClass = new MyAdapter();
        m_app = (MyApplication) this.getApplication();
        m_app.AddPacketNotifyListener(this);

        m_listUserInfo = new ArrayList<ImsUserInfo>();
        // The -1 default is used when the extra is missing, and then GetGroupInfo is given -1.
        m_groupId = getIntent().getLongExtra("groupid", -1);
        m_groupInfo  = m_app.GetGroupInfo(m_groupId);
        if ( m_groupInfo != null )
        {
            // This stays null when the local user has no member record cached for the group.
            // loadData then triggers a fetch.
            m_groupMemberItem = m_app.GetGroupMemberItem(m_groupInfo.m_ulGroupID, m_app.GetLocalUserID());
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


        m_textGroupName = (TextView) findViewById(R.id.text_groupname);
        m_textGroupCity = (TextView) findViewById(R.id.group_address);
        m_textCreateTime = (TextView) findViewById(R.id.text_createtime);
        m_textType = (TextView) findViewById(R.id.group_type);
        m_textTheme = (TextView) findViewById(R.id.text_theme);
        m_textBulletin = (TextView) findViewById(R.id.text_bulletin);

        m_layoutMember = (RelativeLayout) getViewById(R.id.group_member_layout);
        m_layoutAddGroupMember = (RelativeLayout) findViewById(R.id.add_group_member_layout);

        m_gridview = (MyGridView) getViewById(R.id.gridview_member);
        m_layoutShowlog = (RelativeLayout) findViewById(R.id.layout_showlog);
        m_layoutClaenLog = (RelativeLayout) getViewById(R.id.layout_clean_chatlog);
        m_textMemberCount = (TextView) findViewById(R.id.messages_count);

        m_layoutCard = (RelativeLayout) findViewById(R.id.group_card_layout);
        m_layoutGroupFile = (RelativeLayout) findViewById(R.id.group_file_layout);
        m_layoutExitGroup = (RelativeLayout) findViewById(R.id.group_exit_layout);

        m_imageIcon = (RoundImageView) getViewById(R.id.image_icon);

        m_checkBoxTop = (SwitchButton) getViewById(R.id.checkbox_top);
        m_checkBoxIngnore = (SwitchButton) getViewById(R.id.checkbox_ingnore);
        m_checkBoxOpen = (SwitchButton) getViewById(R.id.checkbox_open);

        m_layoutTheme = (RelativeLayout) getViewById(R.id.layout_group_theme);

        m_layoutBulletin = (RelativeLayout) getViewById(R.id.layout_group_bulletin);
        m_layoutType= (LinearLayout) getViewById(R.id.group_type_layout);
        m_layoutAddress= (LinearLayout) getViewById(R.id.group_address_layout);
        m_layoutGroupHeader = (RelativeLayout) getViewById(R.id.layout_header);
        m_textShow = (TextView) getViewById(R.id.group_show);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        // For example, if dip2px(20) returns 60 and dip2px(55) returns 165 on a 1080-pixel-wide
        // screen, the width is 1020 and 1020 / 165 gives 6 columns after integer division.
        int width = wm.getDefaultDisplay().getWidth() - CMTool.dip2px(20);
        m_colums = width / CMTool.dip2px(55);
        m_gridview.setNumColumns(m_colums);
        setTitle("群信息");
        setResourceRight1Image(R.mipmap.icon_info_setting);
        m_layoutScan = (RelativeLayout) findViewById(R.id.group_scan_layout);

        // Every click handler below is attached only when the group record exists. Otherwise the
        // else branch toasts and finishes.
        if (m_groupInfo != null) {

            m_layoutMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member list page opens only for a user who has a member record in this
                    // group.
                    if (m_groupMemberItem != null) {
                        Intent intent = new Intent(GroupInfoActivity.this, GroupMemberActivity.class);
                        intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                        startActivityForResult(intent, 10);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }

                }
            });

            m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Tapping your own avatar does nothing. The position indexes m_listUserInfo
                    // directly because the grid shows the first entries of that list in order.
                    if (m_listUserInfo.get(position).m_ulUserID != m_app.GetLocalUserID()) {

                        m_otherMemberItem = m_app.GetGroupMemberItem(m_groupInfo.m_ulGroupID,
                                m_listUserInfo.get(position).m_ulUserID);

                        // The local user's type is sent along with the tapped member's type, so
                        // the detail screen receives both roles.
                        String szType = m_app.m_GroupMgrImpl.GetMemberType(m_groupId, m_app.GetLocalUserID());

                        Intent intent = new Intent(GroupInfoActivity.this, GroupMemberInfoActivity.class);

                        ImsUserInfo imsUserInfo = m_listUserInfo.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsUserInfo", imsUserInfo);
                        intent.putExtras(bundle);

                        intent.putExtra("membername", m_otherMemberItem.m_szMemberName);
                        intent.putExtra("memberemail", m_otherMemberItem.m_szMemberEmail);
                        intent.putExtra("membermobile", m_otherMemberItem.m_szMemberMobile);
                        intent.putExtra("memberremark", m_otherMemberItem.m_szMemberRemark);
                        intent.putExtra("groupid", m_otherMemberItem.m_ulGroupID);

                        intent.putExtra("membertype", m_otherMemberItem.m_szMemberType);

                        intent.putExtra("localmembertype", szType);
                        intent.putExtra("memberid", imsUserInfo.m_ulUserID);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });

            m_layoutAddGroupMember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(GroupInfoActivity.this, InviteGroupMemberActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    intent.putExtra("groupname", m_groupInfo.m_szGroupName);
                    startActivityForResult(intent, 20);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            m_layoutShowlog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, ChatHistoryActivity.class);
                    // The conversation target is the group id written as a decimal string, for
                    // example 42 becomes "42", because the chat SDK keys conversations by string.
                    intent.putExtra("TargetId", m_groupInfo.m_ulGroupID + "");
                    intent.putExtra("type", Conversation.ConversationType.GROUP);
                    jumpActivity(intent);
                }
            });

            m_layoutClaenLog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
                    builder.setTitle("清空聊天记录");
                    builder.setMessage("清空与该群的所有聊天记录？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the locally stored messages of the group conversation. A
                            // success shows a toast, and an error is ignored.
                            RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP,
                                    m_groupInfo.m_ulGroupID + "", new RongIMClient.ResultCallback<Boolean>() {
                                        @Override
                                        public void onSuccess(Boolean aBoolean) {
                                            toast("聊天记录已清空");
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create(); // 创建对话框
                    builder.show(); // 显示对话框
                }
            });

            m_layoutExitGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String m_szTitle;

                    // The dialog text follows the member type, while the confirm action below
                    // decides between dissolving and leaving by comparing m_ulCreatorID with the
                    // local user id.
                    if (m_groupMemberItem.m_szMemberType.equals("creator")) {

                        m_szTitle = "您为群主，是否确定解散该群?";
                    }
                    else {
                        m_szTitle = "是否退出该群？";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
                    builder.setTitle("退出群");
                    builder.setMessage(m_szTitle);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (m_groupInfo.m_ulCreatorID == m_app.GetLocalUserID()) {
                                DeleteExitGroup(m_groupInfo.m_ulGroupID, 1);
                            } else {
                                DeleteExitGroup(m_groupInfo.m_ulGroupID, 0);
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create(); // 创建对话框
                    builder.show(); // 显示对话框
                }
            });

            m_layoutCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, GroupMemberSettingActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            m_layoutGroupFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupInfoActivity.this, GroupFileHelperActivity.class);
                    intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });

            m_layoutScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs only when no QR dialog is already open, as tracked by m_isShowDlg.
                    if (m_isShowDlg == false) {
                        View viewScan = LayoutInflater.from(GroupInfoActivity.this).inflate(R.layout.scan_group_dialog,
                                null);
                        ImageView imageView = (ImageView) viewScan.findViewById(R.id.image_scan);
                        ImageView m_groupImage =(ImageView) viewScan.findViewById(R.id.view_header);
                        TextView m_textGroupName= (TextView)viewScan.findViewById(R.id.group_name);

                        if(m_groupInfo != null){
                            m_textGroupName.setText(m_groupInfo.m_szGroupName);
                            if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)) {
                                // The group's image string and header index are placed in the
                                // query of the avatar URL. Without an image string, only the
                                // header index is used.
                                String url = Cmd.HttpUrl+ "v1/image/groupheadericon/" + m_groupInfo.m_ulGroupID
                                        + "?time=" + m_groupInfo.m_szGroupImage+ "&header=" + m_groupInfo.m_ulGroupHeader;
                                ImageLoaderUtil.setGroupHeader(m_groupImage, m_groupInfo.m_ulGroupHeader, url);
                            } else {
                                ImageLoaderUtil.setGroupHeader(m_groupImage, m_groupInfo.m_ulGroupHeader);
                            }
                        }
                        // Builds the cached QR file path, for example group id 42 gives PIC_DIR +
                        // "/group/42-scan.bmp". saveGroupBitmap and the delayed task in
                        // ShowGroupInfo use the same path format.
                        String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "group", m_groupInfo.m_ulGroupID, "scan");
                        File file = new File(path);
                        // An existing file is decoded and reused. A new code is encoded and saved
                        // only when the file is absent.
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            try {
                                Bitmap bitmap = CMTool.Create2DCode(GroupInfoActivity.this,
                                        "http://app.example/site_app/edm.aspx?id=87&groupid=" + m_groupInfo.m_ulGroupID);
                                CMTool.saveGroupBitmap(bitmap, m_groupInfo.m_ulGroupID);
                                imageView.setImageBitmap(bitmap);
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        }
                        // An empty AlertDialog is shown first, and its window content is replaced
                        // afterwards with the inflated layout.
                        Dialog cardDLG = new AlertDialog.Builder(GroupInfoActivity.this).create();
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
                        Window window = cardDLG.getWindow();
                        window.setContentView(viewScan);
                    }
                }
            });
        }else {
            // Reached when initVariables found no cached record for the id.
            toast("获取群信息失败");
            finish();
        }
    }

    @Override
    protected void loadData() {
        try {
            // The network fetch happens only when no local member record was found in the cache.
            // Any exception thrown while starting it is caught and ignored here.
            if (m_groupMemberItem == null) {
                FetchGroupMembers(m_groupInfo.m_ulGroupID);
            }

        } catch (Exception e) {
        }

    }

    /**
     * The single redraw routine, called from onResume, from packet and event handlers, and after a
     * member fetch. It refills the member list, sets text and switches, picks the role layout,
     * reattaches listeners, and schedules QR pre-generation.
     */
    private void ShowGroupInfo() {

        if(m_groupInfo != null){
            // The list is cleared before it is refilled, so repeated redraws do not add the same
            // members twice.
            m_listUserInfo.clear();
            initGroupData();
            m_imageIcon.setFocusable(true);
            m_textGroupName.setText(m_groupInfo.m_szGroupName);
            m_textCreateTime.setText(
                    new SimpleDateFormat("yyyy年M月d日", Locale.ENGLISH).format(new Date(m_groupInfo.m_ulCreateTime * 1000L)));
            // Province and city are joined with no separator.
            m_textGroupCity.setText(m_groupInfo.m_szGroupProvince + m_groupInfo.m_szGroupCity);
            // 将 m_groupInfo.m_ulGroupType 转换为字符串显示
            m_textType.setText(CMTool.getGroupType(m_groupInfo.m_ulGroupType));
            if (StringUtils.isEmpty(m_groupInfo.m_szTheme))
                m_textTheme.setVisibility(View.GONE);
            else {
                m_textTheme.setVisibility(View.VISIBLE);

                m_textTheme.setText(m_groupInfo.m_szTheme);
            }

            if (StringUtils.isEmpty(m_groupInfo.m_szBulletin))
                m_textBulletin.setVisibility(View.GONE);
            else {
                m_textBulletin.setVisibility(View.VISIBLE);

                m_textBulletin.setText(m_groupInfo.m_szBulletin);
            }

            // Members are looked up by the group id as a string. A null list hides the count and
            // leaves the grid's previous adapter in place.
            List<ImsGroupMemberItem> listMember = m_app.GetGroupMemberList(String.valueOf(m_groupInfo.m_ulGroupID));
            if (listMember == null) {
                m_textMemberCount.setVisibility(View.GONE);
            } else {

                for (ImsGroupMemberItem imsGroupMemberItem : listMember) {
                    m_listUserInfo.add(imsGroupMemberItem.m_imsUserInfo);
                }

                m_GridAdapter = new GridApapter(this, m_listUserInfo);
                m_gridview.setAdapter(m_GridAdapter);
                m_textMemberCount.setVisibility(View.VISIBLE);
                // The count shows the full list size, while the grid shows at most m_colums
                // avatars.
                m_textMemberCount.setText("共" + listMember.size() + "人");
            }

            // With no member record, the edit arrows, the right-hand menu, the add-member row and
            // the open switch are hidden. m_textShow then shows the open state as text.
            if (m_groupMemberItem == null) {

                getViewById(R.id.arrowheader).setVisibility(View.GONE);
                getViewById(R.id.arrowtheme).setVisibility(View.GONE);
                getViewById(R.id.arrowbulletin).setVisibility(View.GONE);
                getViewById(R.id.arrowtype).setVisibility(View.GONE);
                getViewById(R.id.arrowaddress).setVisibility(View.GONE);
                setShowRight1Image(false);
                m_textShow.setVisibility(View.VISIBLE);
                m_checkBoxOpen.setVisibility(View.GONE);
                m_layoutAddGroupMember.setVisibility(View.GONE);
            } else {

            // Only the "creator" and "manager" types get the edit arrows and the edit click
            // handlers below.
            if (m_groupMemberItem.m_szMemberType.equals("creator")
                    || m_groupMemberItem.m_szMemberType.equals("manager")) {

                getViewById(R.id.arrowheader).setVisibility(View.VISIBLE);
                getViewById(R.id.arrowtheme).setVisibility(View.VISIBLE);
                getViewById(R.id.arrowbulletin).setVisibility(View.VISIBLE);
                getViewById(R.id.arrowtype).setVisibility(View.VISIBLE);
                getViewById(R.id.arrowaddress).setVisibility(View.VISIBLE);
                m_layoutAddGroupMember.setVisibility(View.VISIBLE);
                m_textShow.setVisibility(View.GONE);
                m_checkBoxOpen.setVisibility(View.VISIBLE);

                m_layoutGroupHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(GroupInfoActivity.this, SetGroupInfoTextActivity.class);
                        // SET_TYPE tells the shared editor which field to edit. The whole group
                        // record is passed as a Parcelable so the editor can read its current
                        // values.
                        intent.putExtra("SET_TYPE", SetGroupInfoTextActivity.SET_GROUPINFO_NAME);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsGroupInfo", m_groupInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

                m_layoutTheme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(GroupInfoActivity.this, SetGroupInfoTextActivity.class);
                        intent.putExtra("SET_TYPE", SetGroupInfoTextActivity.SET_GROUPINFO_THEME);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsGroupInfo", m_groupInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });
                m_layoutType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is built once, on the first tap. setGroupClass runs only at
                        // that point, so the preselected row comes from m_szGroupClass as it was
                        // then.
                        if (m_popupGroupClass == null) {
                            View view2 = getLayoutInflater().inflate(R.layout.popup_newsalert_options, null);
                            m_popupGroupClass = new PopupWindow(view2, WindowManager.LayoutParams.FILL_PARENT,
                                    WindowManager.LayoutParams.FILL_PARENT);
                            m_popupGroupClass.setBackgroundDrawable(new BitmapDrawable());
                            m_popupGroupClass.setOutsideTouchable(true);
                            m_popupGroupClass.setAnimationStyle(R.style.popup_style);
                            ListView lstOptions = (ListView) view2.findViewById(R.id.list_options);
                            m_adapterGroupClass.setGroupClass();
                            lstOptions.setAdapter(m_adapterGroupClass);
                            lstOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    m_adapterGroupClass.setSelectedPos(position);
                                    if (!m_szGroupClass.equals((String) m_adapterGroupClass.getItem(position))) {
                                        m_szGroupClass = (String) m_adapterGroupClass.getItem(position);

                                    }
                                    // 列表跳过了类型 3 和 5，这里把位置换回类型值
                                    int i = position+1 ;
                                    // For example, position 2 gives i = 3, which becomes 4.
                                    // Position 3 gives 4, which becomes 6. Position 10 gives 11,
                                    // which becomes 13. This matches the order GetClassList
                                    // produces: 1, 2, 4, 6, 7 … 13.
                                    if(i==3)
                                    {
                                        i=4;
                                    }
                                    else if (i>=4){
                                        i= i+2;
                                    }
                                    SetGroupType("grouptype", i + "");
                                    m_popupGroupClass.dismiss();
                                }
                            });
                        }
                        // The same click both opens and closes the popup.
                        if (m_popupGroupClass.isShowing()) {
                            m_popupGroupClass.dismiss();
                        } else {
                            m_popupGroupClass.setFocusable(true);
                            m_popupGroupClass.showAtLocation(GroupInfoActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                    }
                });

                m_layoutBulletin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(GroupInfoActivity.this, SetGroupInfoTextActivity.class);
                        intent.putExtra("SET_TYPE", SetGroupInfoTextActivity.SET_GROUPINFO_BULLETIN);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsGroupInfo", m_groupInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });
                m_layoutAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(GroupInfoActivity.this, SetGroupRegionActivity.class);
                        // Province, city and id travel as extras alongside the parcelled record.
                        intent.putExtra("province", m_groupInfo.m_szGroupProvince);
                        intent.putExtra("city", m_groupInfo.m_szGroupCity);
                        intent.putExtra("groupid", m_groupInfo.m_ulGroupID);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("cn.zhenghe.ImsGroupInfo", m_groupInfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                });

                m_checkBoxOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // "1" marks the group as open and "0" as not open. The value is sent under
                        // the "isshow" key.
                        if (isChecked) {

                            if (m_groupInfo != null) {
                                SetGroupType("isshow", "1");
                            }
                        } else {
                            if (m_groupInfo != null) {
                                SetGroupType("isshow", "0");
                            }
                        }
                    }
                });
            } else {
                // Ordinary members see the same read-only layout as non-members, but without the
                // hidden menu image.
                getViewById(R.id.arrowheader).setVisibility(View.GONE);
                getViewById(R.id.arrowtheme).setVisibility(View.GONE);
                getViewById(R.id.arrowbulletin).setVisibility(View.GONE);
                getViewById(R.id.arrowtype).setVisibility(View.GONE);
                getViewById(R.id.arrowaddress).setVisibility(View.GONE);
                m_textShow.setVisibility(View.VISIBLE);
                m_checkBoxOpen.setVisibility(View.GONE);
                m_layoutAddGroupMember.setVisibility(View.GONE);
            }
            // Runs for every member type, so an ordinary member still gets the menu that lets them
            // leave.
            setShowRight1Image(true);
            }

            // Without an image string, only the header index chooses the avatar, with no URL.
            if (!StringUtils.isEmpty(m_groupInfo.m_szGroupImage)) {
                String url = Cmd.HttpUrl + "v1/image/groupheadericon/" + m_groupInfo.m_ulGroupID
                        + "?time=" + m_groupInfo.m_szGroupImage + "&header=" + m_groupInfo.m_ulGroupHeader;
                ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader, url);
            } else {
                ImageLoaderUtil.setGroupHeader(m_imageIcon, m_groupInfo.m_ulGroupHeader);
            }
            m_checkBoxIngnore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When checked, the group conversation's notifications are turned off through
                    // OperationRong. When unchecked, they are turned back on.
                    if (isChecked) {
                        if (m_groupInfo != null) {
                            OperationRong.setConverstionNotif(GroupInfoActivity.this, Conversation.ConversationType.GROUP, m_groupInfo.m_ulGroupID + "", true);
                        }
                    } else {
                        if (m_groupInfo != null) {
                            OperationRong.setConverstionNotif(GroupInfoActivity.this, Conversation.ConversationType.GROUP, m_groupInfo.m_ulGroupID + "", false);
                        }
                    }

                }
            });

            m_checkBoxTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // When checked, the group conversation is pinned through OperationRong. When
                    // unchecked, it is unpinned.
                    if (isChecked) {
                        if (m_groupInfo != null) {

                            OperationRong.setConversationTop(GroupInfoActivity.this, Conversation.ConversationType.GROUP, m_groupInfo.m_ulGroupID + "", true);
                        }
                    } else {
                        if (m_groupInfo != null) {
                            OperationRong.setConversationTop(GroupInfoActivity.this, Conversation.ConversationType.GROUP, m_groupInfo.m_ulGroupID + "", false);
                        }
                    }
                }
            });
            // Set after the role branch, so this listener is the one in effect for the open switch
            // whichever branch ran above.
            m_checkBoxOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {

                        if (m_groupInfo != null) {
                            SetGroupType("isshow", "1");
                        }
                    } else {
                        if (m_groupInfo != null) {
                            SetGroupType("isshow", "0");
                        }
                    }
                }
            });


            m_handler = new Handler();
            // One second after each redraw, the QR image is written to disk if it is missing, so
            // the scan dialog can load it from file later. A failed encode only prints the stack
            // trace.
            m_handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "group", m_groupInfo.m_ulGroupID, "scan");
                    File file = new File(path);
                    if (file.exists()) {
                    } else {
                        Bitmap bitmap;
                        try {
                            bitmap = CMTool.Create2DCode(GroupInfoActivity.this,
                                    "http://app.example/site_app/edm.aspx?id=87&groupid=" + m_groupInfo.m_ulGroupID);
                            CMTool.saveGroupBitmap(bitmap, m_groupInfo.m_ulGroupID);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
            updateSuccessView();
        }
    }

    /**
     * Sends one key/value change for the group together with the session id. On "ok", only the
     * isshow key is also written into m_groupInfo, and then onResume redraws the screen from the
     * held record.
     */
    private void SetGroupType(final String key, final String type) {
        IGroupResource iGroupResource = UtilHttpRequest.getIGroupResource();
        Call<Object> call = iGroupResource.SetGroupInfo(key, type,
                "" + m_groupInfo.m_ulGroupID, MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                try {
                    // A reply without "ret" throws NullPointerException, which is caught below and
                    // shows the same error toast as any non-"ok" reply.
                    if (map.get("ret").equals("ok")) {
                        if (key.equals("isshow")) {
                            m_groupInfo.m_szIsShow = type;
                        }
                        onResume();
                    } else {
                        toast("系统异常，请重试！");
                    }
                } catch (Exception e) {
                    toast("系统异常，请重试！");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                toast("系统异常，请重试！");
            }
        });
    }

    private void FinishPage() {
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Handles group packets for the shown group only. A deleted group, or the local user leaving
     * or being removed, closes the screen, and any other matching change redraws it.
     */
    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();

        if (szXNS.equals("XNS_GROUP")) {
            if (szCmd.equals("DELETE_GROUP_MEMBER")) {
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                // For DELETE_GROUP_MEMBER, the removed user comes from the "memberid" attribute.
                long ulMemberID = InCmdPacket.GetAttribUL("memberid");
                if (m_groupInfo != null && m_groupInfo.m_ulGroupID == ulGroupID) {
                    if (m_app.GetLocalUserID() == ulMemberID) {
                        FinishPage();
                    } else {
                        ShowGroupInfo();
                    }
                }
            } else if (szCmd.equals("EXIT_GROUP")) {
                // For EXIT_GROUP, the leaving user is the packet's sender rather than an
                // attribute.
                long ulMemberID = InCmdPacket.GetFromUID();
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if (m_groupInfo != null && m_groupInfo.m_ulGroupID == ulGroupID) {
                    if (m_app.GetLocalUserID() == ulMemberID) {
                        FinishPage();
                    } else {
                        ShowGroupInfo();
                    }
                }
            } else if (szCmd.equals("DELETE_GROUP")) {
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if (m_groupInfo != null && m_groupInfo.m_ulGroupID == ulGroupID) {
                    FinishPage();
                }
            } else if (szCmd.equals("GROUP_ITEM")) {
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if (m_groupInfo != null && m_groupInfo.m_ulGroupID == ulGroupID) {
                    ShowGroupInfo();
                }
            } else if (szCmd.equals("GROUP_MEMBER_ITEM")) {
                long ulGroupID = InCmdPacket.GetAttribUL("groupid");
                if (m_groupInfo != null && m_groupInfo.m_ulGroupID == ulGroupID) {
                    ShowGroupInfo();
                }
            }
        }
    }
 
    /**
     * Calls the group manager with isCreate set to 1 to dissolve or 0 to leave. On "ok", it posts
     * a message-only EventBus event, removes the group object from the manager's list, returns
     * result code 333 and finishes.
     */
    private void DeleteExitGroup(long m_ulGroupID, final int isCreate)
    {
        m_app.m_GroupMgrImpl.DeleteExitGroup(m_ulGroupID,isCreate, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String,String> map)
            {
                try {
                    if(map.get("ret").equals("ok")){
                        if (isCreate== 0){
                            EventBus.getDefault().post(new EventBaseModel("EXIT_GROUP"));
                            toast("退出群成功！");
                        }else if(isCreate ==1){
                            EventBus.getDefault().post(new EventBaseModel("DELETE_GROUP"));
                            toast("解散群成功！");
                        }
                        // Removes the held m_groupInfo object from the group manager's list.
                        m_app.m_GroupMgrImpl.GetGroupItem().remove(m_groupInfo);
                        setResult(333);
                        finish();
                    }else {
                        toast("系统异常，请重试！");
                    }
                }catch (Exception e){
                    toast("系统异常，请重试！");
                }
            }
            @Override
            public void onFailure(String errorMessage)
            {
                CMTool.toast("系统异常，请重试！");
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) 
    {
        // A change of member type can move the local user between the editable and read-only
        // layouts, so the whole screen is redrawn.
        if (model.getMsg().equals("SET_MEMBER_TYPE")) {
            ShowGroupInfo();
        }
        if (model.getMsg().equals("DELETE_GROUP")) 
        {

            String groupid = model.getData();
            // The event data is compared as a string, so a group id of 42 must arrive as "42".
            if (groupid.equals("" + m_groupInfo.m_ulGroupID)) 
            {
                FinishPage();
            }

        }
        if (model.getMsg().equals("EXIT_GROUP")) {

            long ulMemberID = model.getUlUserId();
            // For EXIT_GROUP, getData must hold a decimal group id, because Long.parseLong throws
            // on any other text.
            long ulGroupID = Long.parseLong(model.getData());
            if (m_groupInfo != null && m_groupInfo.m_ulGroupID == ulGroupID) 
            {
                if (m_app.GetLocalUserID() == ulMemberID) 
                {
                    FinishPage();
                } else {
                    ShowGroupInfo();
                }

            }
        }
        // A newly added group item triggers a full redraw.
        if (model.getMsg().equals("ADD_GROUP_ITEM")) {

            ShowGroupInfo();
        }
    }

    //设置群的标记
    private void initGroupData() {
        // An isshow value of "1" checks the open switch and shows "yes". Any other non-empty value
        // unchecks it and shows "no". An empty value leaves both unchanged.
        String m_szIsShow = m_groupInfo.m_szIsShow;
        if (!StringUtils.isEmpty(m_szIsShow)) {
            if (m_szIsShow.equals("1")) {
                m_checkBoxOpen.setChecked(true);
                m_textShow.setText("是");
            } else {
                m_checkBoxOpen.setChecked(false);
                m_textShow.setText("否");
            }
        }
        // Both queries are asynchronous, so the pin and do-not-disturb switches update only when
        // each callback returns. A null conversation or an error leaves the switch as it was.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getConversation(Conversation.ConversationType.GROUP, m_groupInfo.m_ulGroupID + "", new RongIMClient.ResultCallback<Conversation>() {
                @Override
                public void onSuccess(Conversation conversation) {
                    if (conversation != null) {
                        if (conversation.isTop()) {
                            m_checkBoxTop.setChecked(true);
                        } else {
                            m_checkBoxTop.setChecked(false);
                        }
                    }

                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.GROUP, m_groupInfo.m_ulGroupID + "", new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                    // Only DO_NOT_DISTURB checks the mute switch, and every other status unchecks
                    // it.
                    if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                        m_checkBoxIngnore.setChecked(true);
                    } else {
                        m_checkBoxIngnore.setChecked(false);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }

    }

    /**
     * Produces the group-type labels in the order the type popup shows them.
     */
    private static List<String> GetClassList() {
        List<String> list = new ArrayList<String>();
        // 将群的类型转换为汉字显示
        for (int i=1;i<=13;i++){
            // Tracing the loop: 1 and 2 are added, 3 is bumped to 4 and added, 5 is bumped to 6
            // and added, then 7 to 13 follow. That gives 11 labels for the types 1, 2, 4, 6, 7 …
            // 13.
            if(i==3) i++;
            if(i==5) i++;
            list.add(CMTool.getGroupType(i));
        }
        return list;
    }

    /**
     * A single-choice list adapter. The row at nSelectedPos is drawn with the highlighted
     * background.
     */
    private class MyAdapter extends BaseAdapter {

        private int nSelectedPos = 0;

        private List<String> list;

        /**
         * If the last chosen label is in the list, its row is preselected. Otherwise row 0 is
         * preselected.
         */
        public void setGroupClass() {
            list = GetClassList();
            if (list.contains(m_szGroupClass)) {
                nSelectedPos = list.indexOf(m_szGroupClass);
            } else {
                nSelectedPos = 0;
            }
        }

        public void setSelectedPos(int nPos) {
            nSelectedPos = nPos;
        }

        /**
         * Clearing the list makes getCount return 0 until setGroupClass loads the labels again.
         */
        public void clearData() {
            list = null;
            nSelectedPos = 0;
        }

        @Override
        public int getCount() {
            if (list == null)
                return 0;
            else
                return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through the tag holder, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.index_news_place_list, null);
                holder.textPlace = (TextView) convertView.findViewById(R.id.text_place);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            holder.textPlace.setText(list.get(position));

            // Every row is given a background on each bind, because a recycled row may still carry
            // the highlight from another position.
            if (position == nSelectedPos) {
                holder.textPlace.setBackgroundResource(R.drawable.bg_place_liston);
            } else {
                holder.textPlace.setBackgroundResource(R.drawable.bg_place_list);
            }
            return convertView;
        }

        public final class ViewHolder {
            public TextView textPlace;
        }
    }

    /**
     * Shows a one-row preview of member avatars in the grid.
     */
    public class GridApapter extends BaseAdapter {
        private List<ImsUserInfo> list;

        private LayoutInflater layoutInflater;

        public GridApapter(Context context, List<ImsUserInfo> list) {
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {


            // For example, with 6 columns and 9 members, only the first 6 avatars are shown, so
            // the preview never wraps to a second row.
            if (list.size() > m_colums) {
                return m_colums;
            }
            else
                return list.size();
        }

        public Object getItem(int position) {
            // ShowGroupInfo passes m_listUserInfo to the constructor, so this reads the same list
            // object that list refers to.
            return m_listUserInfo.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated for every position without using convertView, so each bind
            // builds a fresh view.
            final View view = layoutInflater.inflate(R.layout.item_gridview_member, null);
            ImageView imageView = cn.galvorix.utils.ViewHolder.get(view, R.id.img_member);

            ImsUserInfo imsUserInfo = list.get(position);
            ImageLoaderUtil.setHeader(imageView, imsUserInfo);

            return view;
        }
    }


}
