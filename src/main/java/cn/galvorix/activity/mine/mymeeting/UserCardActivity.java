/*
 * Shows one user's profile and business card, with a full card layout when the viewed user is a
 * friend of the local user and a reduced one otherwise. initVariables reads the user info parcel
 * and the user id from the launching intent. initViews binds the views, picks the layout, wires
 * every handler and, when no info was passed, asks m_IMCImpl to fetch base info by id. loadData
 * fills the fields through OnFetchUserCard. Handlers copy the card to the clipboard, write a phone
 * contact, send a friend request, open chat or show a QR-code dialog, while scroll listeners fade
 * the title bar and snap the scroll position. The handlers share m_imsUserInfo, m_bIsShowScan,
 * m_bClearAllData and scrollToY.
 */
package cn.galvorix.activity.mine.mymeeting;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.contacts.user.UpdateFriendGroupActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.db.DBMgr;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.PermissionRequest;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.ObservableScrollView;
import cn.galvorix.view.RoundImageView;

import com.google.zxing.WriterException;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Overrides the BaseActivity hooks getMainLayout, initVariables, initViews and loadData. initViews
 * also calls loadData itself, but only when a user info object was passed in.
 */
public class UserCardActivity extends BaseActivity {


    private Button m_btnBack;

    private Button m_btnSaveToClipboard;
    private Button m_btnImportToContact;
    private Button m_btnAdd;
    private Button m_btnChat;

    private MyApplication m_app;
    /**
     * Set to true once the clear-chat dialog is confirmed. The back button then returns result
     * code 100 before finishing, so the caller can tell that the history was removed.
     */
    private boolean m_bClearAllData;

    /**
     * Null when the intent carries no parcel under the expected key. It may be replaced by the
     * application cache entry each time the QR dialog opens, and OnFetchUserCard rewrites some of
     * its null fields to empty strings.
     */
    private ImsUserInfo m_imsUserInfo;
    /**
     * Read from the "userid" extra and 0 when absent. Used for the base-info fetch when no parcel
     * was passed, for the cache lookup in the QR dialog, and as the fallback id for AddFriend.
     */
    private long m_ulUserId;

    private TextView m_textGender;
    private TextView m_textLocation;
    private TextView m_textAddress;
    private TextView m_textMobile;
    private TextView m_textTelephone;

    private TextView m_textRealName;
    private TextView m_textPosition;
    private TextView m_textTheme;
    private TextView m_textCompany;
    private TextView m_textEmail;
    private TextView m_textCardShow;

    private TextView m_textCompanyIndustry;
    private TextView m_textCompanyAddress;


    /**
     * Views of the compact card block; OnFetchUserCard fills them only for friends.
     */
    private TextView m_textCardName;
    private TextView m_textCardMobile;
    private TextView m_textCardCompany;
    private TextView m_textCardPosition;
    private TextView m_textCardAddress;

    private RoundImageView m_userHeader;

    private LinearLayout m_layoutCard;
    private RelativeLayout m_layoutFriendMore, m_layoutNoFriendMore;
    private RelativeLayout m_layoutRemind, m_layoutUpdateFriendGroup;
    private RelativeLayout m_layoutClearChat;
    private RelativeLayout m_layoutMobile,m_layoutEmail,m_layoutCompany,m_layoutTheme,m_layoutGender,m_layoutAddress;

    private ObservableScrollView scrollview;
    private RelativeLayout mainRL;

    private ImageView m_imageScan;

    private boolean m_bIsShowScan = false; //是否正在显示扫描对话框

    @Override
    public int getMainLayout() {
        return R.layout.activity_user_card;
    }

    @Override
    protected void initVariables() {
        m_app = (MyApplication) getApplication();
        // getParcelableExtra returns null when the extra is missing, which sends initViews into
        // its no-info branch.
        m_imsUserInfo = (ImsUserInfo) getIntent().getParcelableExtra("cn.zhenghe.ImsUserInfo");
        m_ulUserId = getIntent().getLongExtra("userid", 0);

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mainRL = (RelativeLayout) findViewById(R.id.mainRL);
        m_btnBack = (Button) findViewById(R.id.button_back);
        m_userHeader = getViewById(R.id.image_head);

        //=========名片信息======
        m_textRealName = (TextView) findViewById(R.id.text_name);
        m_textPosition = (TextView) findViewById(R.id.text_position);
        m_textCompany = (TextView) findViewById(R.id.text_company);
        m_textMobile = (TextView) findViewById(R.id.text_mobile);
        m_textTelephone = (TextView) findViewById(R.id.text_phone);
        m_textEmail = (TextView) findViewById(R.id.text_email);
        m_textCompanyIndustry = (TextView) findViewById(R.id.text_company_industry);
        m_textCompanyAddress = (TextView) findViewById(R.id.text_company_address);
        m_textTheme = (TextView) findViewById(R.id.text_theme);

        //====个人信息===
        m_textGender = (TextView) findViewById(R.id.text_gender);
        m_textLocation = (TextView) findViewById(R.id.text_location);
        m_textAddress = (TextView) findViewById(R.id.text_address);


        //====一键保存名片===
        m_textCardName = (TextView) findViewById(R.id.card_name);
        m_textCardMobile = (TextView) findViewById(R.id.card_mobile);
        m_textCardCompany = (TextView) findViewById(R.id.card_company);
        m_textCardPosition = (TextView) findViewById(R.id.card_position);
        m_textCardAddress = (TextView) findViewById(R.id.card_address);
        m_textCardShow = (TextView) findViewById(R.id.showtext);
        m_btnSaveToClipboard = (Button) findViewById(R.id.btn_save);
        m_btnImportToContact = (Button) findViewById(R.id.btn_import);

        //===控制编辑按钮========
        m_btnAdd = (Button) findViewById(R.id.btn_add);
        m_btnChat = (Button) findViewById(R.id.btn_chat);
        m_layoutUpdateFriendGroup = (RelativeLayout) findViewById(R.id.rl_move_friend);
        m_layoutFriendMore = (RelativeLayout) findViewById(R.id.rl_is_friend);
        m_layoutNoFriendMore = (RelativeLayout) findViewById(R.id.rl_no_friend);
        m_layoutClearChat = (RelativeLayout) findViewById(R.id.rl_clear_chat);
        m_layoutCard = (LinearLayout) findViewById(R.id.ll_card);
        m_layoutMobile = (RelativeLayout)findViewById(R.id.rl_mobile);
        m_layoutEmail = (RelativeLayout)findViewById(R.id.rl_email);
        m_layoutCompany = (RelativeLayout)findViewById(R.id.rl_company);
        m_layoutTheme = (RelativeLayout)findViewById(R.id.rl_theme);
        m_layoutGender = (RelativeLayout)findViewById(R.id.rl_gender);
        m_layoutMobile = (RelativeLayout)findViewById(R.id.rl_mobile);
        m_layoutAddress = (RelativeLayout)findViewById(R.id.rl_address);

        m_layoutRemind = (RelativeLayout) findViewById(R.id.rl_remind);

        scrollview = findViewById(R.id.scrollView1);

        m_imageScan = findViewById(R.id.image_scan);
        RelativeLayout m_editTitle = findViewById(R.id.edit_title);
        //设置标题最初的透明效果
        m_editTitle.getBackground().setAlpha(0);//0~255透明度值

        setHiddenTitleView();

        // Opens a dialog with the viewed user's avatar, account names and a QR code. m_bIsShowScan
        // stops a second tap from stacking another dialog while one is already open.
        m_imageScan.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if( m_bIsShowScan == false ){
                    m_bIsShowScan = true;
                    // Inflated without a parent because the view becomes the dialog window's whole
                    // content below.
                    View viewScan = LayoutInflater.from(UserCardActivity.this).inflate(R.layout.scan_dialog, null);
                    final ImageView imageView = getViewById(viewScan,R.id.image_scan);
                    final RoundImageView userHeaderView = getViewById(viewScan,R.id.view_header);
                    final TextView m_textAccount = getViewById(viewScan,R.id.text_account);
                    final TextView m_textNickname = getViewById(viewScan,R.id.text_nickname);
                    final TextView m_textRealName = getViewById(viewScan,R.id.text_real_name);

                    // The user info is read again from the application cache on every open, so the
                    // dialog shows the latest data. When the cache has no entry, the info already
                    // held is kept.
                    ImsUserInfo cachedInfo = m_app.GetUserInfo(m_ulUserId);
                    if( cachedInfo != null ) {
                        m_imsUserInfo = cachedInfo;
                    }
                    if( m_imsUserInfo != null ) {
                        ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);

                        m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }

                    // 二维码图片先从本地缓存读取，没有则生成并保存
                    String szUserBmpName =
                            String.format(CMTool.PIC_DIR +"/%s/%s-%s.bmp",m_app.GetLocalUserID(), m_imsUserInfo.m_ulUserID,"scan");
                    // The cache path is built from the local user id and the viewed user's id. For
                    // a local id of 1001 and a viewed id of 2002 it is PIC_DIR/1001/2002-scan.bmp.
                    File file = new File(szUserBmpName);
                    if( file.exists() ) {
                        Bitmap bitmap = BitmapFactory.decodeFile(szUserBmpName);
                        imageView.setImageBitmap(bitmap);
                    }else{
                        // Create2DCode encodes a URL that ends with the viewed user's id. If it
                        // throws WriterException, the trace is printed, the image stays empty and
                        // the dialog still opens.
                        try {
                            Bitmap bitmap = CMTool.Create2DCode(UserCardActivity.this,
                                    "http://card.example/site_app/edm.aspx?id=87&userid="+m_imsUserInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    // show() runs before setContentView so that AlertDialog has already installed
                    // its own layout. Replacing the window content afterwards keeps only viewScan;
                    // set earlier, it would be overwritten when the dialog builds itself.
                    Dialog cardDLG = new AlertDialog.Builder(UserCardActivity.this).create();
                    cardDLG .show();
                    // Back-press and outside-touch cancels also end in a dismiss, so the guard is
                    // cleared on every way of closing.
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener(){

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            m_bIsShowScan = false;
                        }
                    });
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    cardDLG.getWindow().setContentView(viewScan);
                }
            }
        });

        // There are three layouts: friend, known non-friend, and no user info at all.
        if (m_imsUserInfo != null) {
            loadData();

            // This runs after loadData, so these settings override those OnFetchUserCard just
            // applied. The two differ only in m_textCardShow, which ends up visible here in both
            // the friend and the non-friend branch.
            if (m_app.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID)) {
                m_layoutRemind.setVisibility(View.GONE);
                m_textCardShow.setVisibility(View.VISIBLE);
                m_layoutClearChat.setVisibility(View.GONE);
                findViewById(R.id.card_back).setVisibility(View.VISIBLE);
                findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
                m_imageScan.setVisibility(View.VISIBLE);

                m_layoutMobile.setVisibility(View.VISIBLE);
                m_layoutEmail.setVisibility(View.VISIBLE);
                m_layoutCompany.setVisibility(View.VISIBLE);
                m_layoutTheme.setVisibility(View.VISIBLE);
                m_layoutGender.setVisibility(View.VISIBLE);
                m_layoutAddress.setVisibility(View.VISIBLE);

                findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
                m_layoutCard.setVisibility(View.VISIBLE);

                m_layoutFriendMore.setVisibility(View.VISIBLE);
                m_layoutUpdateFriendGroup.setVisibility(View.GONE);
                m_layoutNoFriendMore.setVisibility(View.GONE);
            }else{
                m_layoutClearChat.setVisibility(View.GONE);
                findViewById(R.id.card_back).setVisibility(View.GONE);
                findViewById(R.id.image_scans).setVisibility(View.GONE);
                m_imageScan.setVisibility(View.GONE);

                m_layoutMobile.setVisibility(View.GONE);
                m_layoutEmail.setVisibility(View.GONE);
                m_layoutCompany.setVisibility(View.GONE);
                m_layoutTheme.setVisibility(View.GONE);
                m_layoutGender.setVisibility(View.GONE);
                m_layoutAddress.setVisibility(View.GONE);

                findViewById(R.id.image_scans).setVisibility(View.GONE);
                m_textCardShow.setVisibility(View.VISIBLE);
                m_layoutCard.setVisibility(View.GONE);

                m_layoutRemind.setVisibility(View.VISIBLE);
                m_layoutFriendMore.setVisibility(View.GONE);
                m_layoutUpdateFriendGroup.setVisibility(View.GONE);
                m_layoutNoFriendMore.setVisibility(View.VISIBLE);
            }
        } else {
            // With no user info only the remind row and the non-friend panel are shown. The
            // base-info fetch is started here, and this method does not wait for its result.
            m_layoutClearChat.setVisibility(View.GONE);
            findViewById(R.id.card_back).setVisibility(View.GONE);
            findViewById(R.id.image_scans).setVisibility(View.GONE);
            m_imageScan.setVisibility(View.GONE);

            m_layoutMobile.setVisibility(View.GONE);
            m_layoutEmail.setVisibility(View.GONE);
            m_layoutCompany.setVisibility(View.GONE);
            m_layoutTheme.setVisibility(View.GONE);
            m_layoutGender.setVisibility(View.GONE);
            m_layoutAddress.setVisibility(View.GONE);

            findViewById(R.id.image_scans).setVisibility(View.GONE);
            m_textCardShow.setVisibility(View.GONE);
            m_layoutCard.setVisibility(View.GONE);

            m_layoutRemind.setVisibility(View.VISIBLE);
            m_layoutFriendMore.setVisibility(View.GONE);
            m_layoutUpdateFriendGroup.setVisibility(View.GONE);
            m_layoutNoFriendMore.setVisibility(View.VISIBLE);

            m_app.m_IMCImpl.FetchUserBaseInfo(m_ulUserId);
        }

        // Posting defers the scroll until after layout, when the ScrollView has content to scroll.
        // A scrollTo before that would have nothing to move. The offset is 200 dp converted to
        // pixels by CMTool.dip2px, which opens the page at the card.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.scrollTo(0, CMTool.dip2px(UserCardActivity.this,200));
            }

        });

        m_btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set only if chat history was cleared during this visit. Otherwise
                // the caller receives whatever result was set earlier, if any.
                if (m_bClearAllData) {
                    setResult(100);
                }
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        m_layoutClearChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserCardActivity.this);
                builder.setTitle("清空聊天记录");
                builder.setMessage("清空与该联系人的所有聊天记录？");
                builder.setPositiveButton("确认", new AlertDialog.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // History is removed both through the IM layer and from the local message
                        // table, keyed by the local user and the viewed user. The flag is set only
                        // after both calls return.
                        m_app.m_IMCImpl.DeleteAllHistoryWord(m_imsUserInfo.m_ulUserID);
                        DBMgr.ClearImsMsg(m_app.GetLocalUserID(), m_imsUserInfo.m_ulUserID);
                        m_bClearAllData = true;
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create();
                builder.show();
            }
        });

        m_layoutUpdateFriendGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserCardActivity.this, UpdateFriendGroupActivity.class);
                // Passes the viewed user's id under the same "userid" key that this activity reads
                // in initVariables.
                intent.putExtra("userid", m_imsUserInfo.m_ulUserID);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_btnSaveToClipboard.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The text comes from what the TextViews currently show, not from m_imsUserInfo.
                // For a non-friend OnFetchUserCard has set only the name among these fields, so
                // the other lines carry whatever those views already hold.
                String szInfo = String.format("姓名:%s\n" +
                                "性别:%s\n" +
                                "所在地:%s\n" +
                                "联系地址:%s\n" +
                                "联系电话:%s\n" +
                                "手机:%s\n" +
                                "电子邮箱:%s",
                        m_textRealName.getText().toString(),
                        m_textGender.getText().toString(),
                        m_textLocation.getText().toString(),
                        m_textAddress.getText().toString(),
                        m_textTelephone.getText().toString(),
                        m_textMobile.getText().toString(),
                        m_textEmail.getText().toString());

                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本放到系统剪贴板里。
                cm.setText(szInfo);
                toast("已复制至剪贴板");
            }
        });

        m_btnImportToContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both callbacks decide by checking WRITE_CONTACTS directly rather than by the
                // lists they receive. The import therefore runs whenever that permission is held,
                // even when onFailure fires because of another permission in the request.
                PermissionRequest.getPermissionUtil().requestAddContract(UserCardActivity.this, new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onSuccessful(List grantedPermissions) {
                        if (AndPermission.hasPermission(UserCardActivity.this,Manifest.permission.WRITE_CONTACTS)) {
                            AddNewContact();
                        }else{
                            //没有写入联系人权限,提示用户去设置页面开启
                            AndPermission.defaultSettingDialog(UserCardActivity.this)
                                    .setTitle("权限申请失败")
                                    .setMessage("您拒绝了写入联系人的权限,无法导入到手机通讯录,请开启写入联系人的权限")
                                    .setPositiveButton("去设置")
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(List deniedPermissions) {
                        if (AndPermission.hasPermission(UserCardActivity.this,Manifest.permission.WRITE_CONTACTS)) {
                            AddNewContact();
                        }else{
                            //如果用户总是拒绝,就提示跳转到设置页面,让用户自己选择是否要去设置添加权限
                            if (AndPermission.hasAlwaysDeniedPermission(UserCardActivity.this,deniedPermissions)) {

                                AndPermission.defaultSettingDialog(UserCardActivity.this)
                                        .setTitle("权限申请失败")
                                        .setMessage("您拒绝了写入联系人的权限,无法导入到手机通讯录,请开启写入联系人的权限")
                                        .setPositiveButton("去设置")
                                        .show();
                            } else {
                                //用户拒绝了,直接提示拒绝添加联系人权限
                                CMTool.toast("您拒绝了添加联系人的权限");
                            }
                        }
                    }
                });
            }
        });

        m_btnAdd.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Falls back to m_ulUserId when no info object exists, so a request can still be
                // sent from the no-info layout.
                m_app.m_IMCImpl.AddFriend(m_imsUserInfo != null ? m_imsUserInfo.m_ulUserID : m_ulUserId, "", 0,new ResultStringCallBack(){

                    @Override
                    public void onSuccess(Map<String, String> re) {
                            try {
                                // The reply must hold "ret" equal to "ok" for the confirmation
                                // dialog. Any other value shows the error toast. If the key is
                                // missing, szResult is null and equals throws; the catch turns
                                // that into the same toast.
                                String szResult = re.get("ret");
                                if (szResult.equals("ok")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(UserCardActivity.this);
                                    builder.setMessage("已发送交换名片请求");
                                    builder.setPositiveButton("确认",null);

                                    builder.create();
                                    builder.show();
                                }else{
                                    toast("系统异常，请重试！");
                                }
                            }catch(Exception ex){
                                toast("系统异常，请重试！");
                            }
                    }

                    @Override
                    public void onFailure(String error) {
                        toast("系统异常，请重试！");
                    }
                });
            }
        });
        m_btnChat.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Uses the id from m_imsUserInfo to open the conversation with this user.
                CMTool.jumpContact(UserCardActivity.this, m_imsUserInfo.m_ulUserID);
            }
        });
        // The scroll offset is converted to dp and mapped onto the title bar. Up to 255 dp it
        // stays transparent with no text. From 256 to 355 dp its background alpha rises by 2.55
        // per dp, so 300 dp gives (300 - 255) * 2.55 = 114.75, cast to 114. From 356 dp on, the
        // title view's alpha is set to 1 and it shows the real name.
        scrollview.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                //滑动距离
                int scrollY = CMTool.px2dip(UserCardActivity.this,scrollView.getScrollY());
                if (scrollY <= 255) {
                    ((RelativeLayout) findViewById(R.id.edit_title)).getBackground().setAlpha(0);
                    ((TextView) findViewById(R.id.edit_text)).setText(""); //设置标题alpha=0
                } else if (scrollY > 255 && scrollY < 356) {
                    ((RelativeLayout) findViewById(R.id.edit_title)).getBackground().setAlpha((int) ((scrollY - 255) * 2.55)); //设置标题alpha渐变
                    ((TextView) findViewById(R.id.edit_text)).setText(""); //设置需要渐变的标题
                } else if (scrollY >= 356) {
                    ((RelativeLayout) findViewById(R.id.edit_title)).setAlpha(1f); //设置标题不透明
                    ((TextView) findViewById(R.id.edit_text)).setText(m_imsUserInfo.m_szRealName); //设置需要显示的标题
                }
            }
        });

        // 手指抬起后等滚动停止，再吸附到顶部或名片位置
        scrollview.setOnTouchListener(new View.OnTouchListener(){
            // scrollY holds the position measured in handleStop. lastY is the previous sample the
            // poll compares against. touchEventId is the message code that tags these poll
            // messages.
            private int scrollY;
            private int lastY = 0;
            private int touchEventId = -9983761;
            // The handler is created on the UI thread inside initViews, so it polls there. Each
            // poll compares the current scroll position with lastY. A match means scrolling has
            // stopped and handleStop runs. Otherwise it reposts itself 5 ms later and records the
            // new value. For samples 820, 835, 840, 840 it stops on the fourth poll.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        if (lastY == scroller.getScrollY()) {
                            handleStop(scroller);
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                            int scrollY = scroller.getScrollY();
                            lastY = scrollY;
                        }
                    }
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
                }
                return false;
            }

            // Snaps by the settled position in dp. From 100 to 199 dp the target is 200 dp, the
            // card position. Below 100 dp the target is 0, the top. At 200 dp or more nothing
            // moves. For example, 150 dp snaps to 200 dp and 60 dp snaps to 0. The jump runs 200
            // ms later through the shared runnable.
            private void handleStop(Object view) {
                ScrollView scroller = (ScrollView) view;
                scrollY = scroller.getScrollY();
                if (CMTool.px2dip(UserCardActivity.this,scrollY) > 99 && CMTool. px2dip(UserCardActivity.this,scrollY) < 200) {
                    scrollToY = CMTool.dip2px(UserCardActivity.this, 200);
                    Handler handlers = new Handler();
                    handlers.postDelayed(runnable,200);
                }else if(CMTool.px2dip(UserCardActivity.this,scrollY) < 100){
                    scrollToY = 0;
                    Handler handlers = new Handler();
                    handlers.postDelayed(runnable,200);
                }
                // Storing the final position means the next ACTION_UP with no movement matches on
                // its first poll, so handleStop runs at once.
                lastY = scroller.getScrollY();
            }
        });
    }

    /**
     * Inserts an empty raw contact, then adds one data row per non-empty field, each linked by the
     * raw contact id. Rows go in one at a time, so an exception partway through keeps the rows
     * already written. The trace is printed and the success toast is skipped.
     */
    private void AddNewContact() {
        try {
            // One ContentValues object is reused. It is empty for the raw-contact insert and
            // cleared before each data row, so no column leaks from one row into the next.
            ContentValues values = new ContentValues();

            // Insert an empty contact.
            Uri rawContactUri= getContentResolver().insert(
                    ContactsContract.RawContacts.CONTENT_URI, values);
            //获取：联系人id
            long rawContactId = ContentUris.parseId(rawContactUri);

            // The real name is preferred, then the nickname. If both are empty, no name row is
            // written. For example, an empty real name with nickname "Lee" stores "Lee" as the
            // given name.
            String szName ="";
            if( !TextUtils.isEmpty(m_imsUserInfo.m_szRealName) ){
                szName = m_imsUserInfo.m_szRealName;
            }else if( !TextUtils.isEmpty(m_imsUserInfo.m_szNickName) ){
                szName = m_imsUserInfo.m_szNickName;
            }
            if( !TextUtils.isEmpty(szName) ) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, szName);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // Mobile is stored as a mobile-type phone row, while m_szTelephone below becomes a
            // separate work-type phone row.
            if( !TextUtils.isEmpty(m_imsUserInfo.m_szMobile) ) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, m_imsUserInfo.m_szMobile);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            if( !TextUtils.isEmpty(m_imsUserInfo.m_szTelephone) ) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, m_imsUserInfo.m_szTelephone);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
            if( !TextUtils.isEmpty(m_imsUserInfo.m_szEmail) ) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.DATA, m_imsUserInfo.m_szEmail);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
            // The address is written as a StructuredPostal data row with TYPE_WORK.
            if( !TextUtils.isEmpty(m_imsUserInfo.m_szAddress) ) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, m_imsUserInfo.m_szAddress);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            toast("联系人已导入成功到您的手机通讯录");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Target offset in pixels, written by handleStop and read by runnable when it runs. Because
     * only one field exists, a later handleStop overwrites an earlier target that has not run yet.
     */
    private int scrollToY;
    /**
     * Jumps straight to scrollToY without animation.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            scrollview.scrollTo(0,scrollToY);
        }
    };

    /**
     * Requires m_imsUserInfo to be non-null, because OnFetchUserCard dereferences it at once.
     * initViews calls this only in that case.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
        OnFetchUserCard();
    }

    /**
     * For a friend, OnFetchUserCard fills every profile and card field and shows the full layout.
     * For anyone else it shows only the name, avatar, company and position.
     */
    public void OnFetchUserCard( ){
        if( m_app.m_IMCImpl.IsMyFriend(m_imsUserInfo.m_ulUserID))
        {
            // Nulls are replaced in the shared object itself, so later readers such as
            // AddNewContact also see empty strings. Without this, a province of "Zhejiang" with a
            // null city and region would show as "Zhejiang null null" in the location line.
            m_imsUserInfo.m_szRealName = m_imsUserInfo.m_szRealName == null ? "" : m_imsUserInfo.m_szRealName;
            m_imsUserInfo.m_szTheme = m_imsUserInfo.m_szTheme == null ? "" : m_imsUserInfo.m_szTheme;
            m_imsUserInfo.m_szProvince = m_imsUserInfo.m_szProvince == null ? "" : m_imsUserInfo.m_szProvince;
            m_imsUserInfo.m_szCity = m_imsUserInfo.m_szCity == null ? "" : m_imsUserInfo.m_szCity;
            m_imsUserInfo.m_szRegion = m_imsUserInfo.m_szRegion == null ? "" : m_imsUserInfo.m_szRegion;
            m_imsUserInfo.m_szAddress = m_imsUserInfo.m_szAddress == null ? "" : m_imsUserInfo.m_szAddress;
            m_imsUserInfo.m_szMobile = m_imsUserInfo.m_szMobile == null ? "" : m_imsUserInfo.m_szMobile;
            m_imsUserInfo.m_szTelephone = m_imsUserInfo.m_szTelephone == null ? "" : m_imsUserInfo.m_szTelephone;
            m_imsUserInfo.m_szEmail = m_imsUserInfo.m_szEmail == null ? "" : m_imsUserInfo.m_szEmail;

            //==========个人信息============
            m_textRealName.setText(m_imsUserInfo.m_szRealName);
            m_textTheme.setText(m_imsUserInfo.m_szTheme);
            // Any value other than IMS_USER_GENDER_MAN shows the female label, including an unset
            // gender.
            m_textGender.setText(m_imsUserInfo.m_usGender == Cmd.IMS_USER_GENDER_MAN ? "男" : "女");
            m_textLocation.setText(String.format("%s %s %s", m_imsUserInfo.m_szProvince, m_imsUserInfo.m_szCity, m_imsUserInfo.m_szRegion));
            m_textAddress.setText(m_imsUserInfo.m_szAddress);
            m_textMobile.setText(m_imsUserInfo.m_szMobile);
            m_textTelephone.setText(m_imsUserInfo.m_szTelephone);
            m_textEmail.setText(m_imsUserInfo.m_szEmail);

            ImageLoaderUtil.setHeader(m_userHeader, m_imsUserInfo);
            //=========名片信息======
            m_textCompany.setText(m_imsUserInfo.m_szCompany);
            m_textPosition.setText(m_imsUserInfo.m_szPosition);
            m_textCompanyIndustry.setText(m_imsUserInfo.m_szIndustry);
            m_textCompanyAddress.setText(m_imsUserInfo.m_szCompanyAdd);
            //====一键保存名片===
            m_textCardName.setText(m_imsUserInfo.m_szRealName);
            m_textCardMobile.setText(m_imsUserInfo.m_szMobile);
            m_textCardCompany.setText(m_imsUserInfo.m_szCompany);
            m_textCardPosition.setText(m_imsUserInfo.m_szPosition);
            m_textCardAddress.setText(m_imsUserInfo.m_szCompanyAdd);

            {
                m_layoutRemind.setVisibility(View.GONE);
                m_textCardShow.setVisibility(View.GONE);
                m_layoutClearChat.setVisibility(View.GONE);
                findViewById(R.id.card_back).setVisibility(View.VISIBLE);
                findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
                m_imageScan.setVisibility(View.VISIBLE);

                m_layoutMobile.setVisibility(View.VISIBLE);
                m_layoutEmail.setVisibility(View.VISIBLE);
                m_layoutCompany.setVisibility(View.VISIBLE);
                m_layoutTheme.setVisibility(View.VISIBLE);
                m_layoutGender.setVisibility(View.VISIBLE);
                m_layoutAddress.setVisibility(View.VISIBLE);

                findViewById(R.id.image_scans).setVisibility(View.VISIBLE);
                m_layoutCard.setVisibility(View.VISIBLE);

                m_layoutFriendMore.setVisibility(View.VISIBLE);
                m_layoutUpdateFriendGroup.setVisibility(View.GONE);
                m_layoutNoFriendMore.setVisibility(View.GONE);
            }
            // Re-applies the 200 dp opening offset after the newly visible card rows change the
            // content height.
            scrollview.post(new Runnable() {
                @Override
                public void run() {
                    scrollview.scrollTo(0, CMTool.dip2px(UserCardActivity.this,200));
                }

            });
        }else{
            // For a non-friend the contact rows and card block are hidden, and only the name,
            // avatar, company and position are filled.
            m_layoutClearChat.setVisibility(View.GONE);
            findViewById(R.id.card_back).setVisibility(View.GONE);
            findViewById(R.id.image_scans).setVisibility(View.GONE);
            m_imageScan.setVisibility(View.GONE);

            m_layoutMobile.setVisibility(View.GONE);
            m_layoutEmail.setVisibility(View.GONE);
            m_layoutCompany.setVisibility(View.GONE);
            m_layoutTheme.setVisibility(View.GONE);
            m_layoutGender.setVisibility(View.GONE);
            m_layoutAddress.setVisibility(View.GONE);

            findViewById(R.id.image_scans).setVisibility(View.GONE);
            m_textCardShow.setVisibility(View.GONE);
            m_layoutCard.setVisibility(View.GONE);

            m_layoutRemind.setVisibility(View.VISIBLE);
            m_layoutFriendMore.setVisibility(View.GONE);
            m_layoutUpdateFriendGroup.setVisibility(View.GONE);
            m_layoutNoFriendMore.setVisibility(View.VISIBLE);

            m_textRealName.setText(m_imsUserInfo.m_szRealName);

            ImageLoaderUtil.setHeader(m_userHeader, m_imsUserInfo);
            //=========名片信息======
            m_textCompany.setText(m_imsUserInfo.m_szCompany);
            m_textPosition.setText(m_imsUserInfo.m_szPosition);
        }
    }

}
