/*
 * Shows the "me" tab: a pull-to-zoom scroll view whose header holds the user's avatar, account,
 * nickname and real name, and whose content rows open orders, collections and settings. loadData
 * runs on every onResume and switches the header between the logged-out prompt and the logged-in
 * details. updateMineUI fills those details from the application's ImsUserInfo. The activity
 * registers with MyApplication for server packets in initVariables and removes itself in
 * onDestroy, and profile-change packets for the local user and a refresh event both lead back into
 * updateMineUI. Rows that need a login send logged-out users to the login screen, and the scan
 * icon opens a dialog showing a QR card for the user.
 */
package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.server.MyServerOrderBuyActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.info.SetUserInfoActivity;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.RoundImageView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.zxing.WriterException;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心
 */
public class PersonalCenterNewActivity extends BaseTabActivity implements
        IPacketNotify {

    private MyApplication m_application;
    private RelativeLayout m_layoutSetting, m_layoutOrder, m_layoutCollect,
            m_layoutKeChuang, m_layoutMeeting;
    /**
     * Local copy of the logged-in user's info, re-read from the application in loadData, in
     * updateMineUI and when the scan dialog opens; it may be null when nobody is logged in.
     */
    private ImsUserInfo m_imsUserInfo;
    private PullToZoomScrollViewEx m_dampview;
    private View m_headerView, m_contentView;
    private TextView m_textAccount, m_textNickname, m_textRealName;
    private LinearLayout m_layoutLoginNo, m_layoutLogin;
    private RoundImageView m_imageHead;
    private ImageView m_imageSetting, m_imageScan, m_imageAuth,
            m_imageview;
    private RelativeLayout m_layoutTop;
    /**
     * Set while the scan dialog is open or being built, so repeated taps on the scan icon cannot
     * stack dialogs. It is cleared when the dialog is dismissed or when building it stops early.
     */
    private boolean m_bIsShowScan = false;

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_centers;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume lets the header pick up a login, logout or profile change made
        // in another screen.
        loadData();
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        // Subscribes this activity to server packets delivered to OnC2SReceivedPacket; onDestroy
        // removes the same listener.
        m_application.AddPacketNotifyListener(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的");
        m_layoutTitle.setVisibility(View.GONE);
        m_headerView = LayoutInflater.from(this).inflate(
                R.layout.mine_header_view_new, null);
        m_contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_personal_center_new, null);
        m_layoutLoginNo = (LinearLayout) getViewById(m_headerView, R.id.layout_login_no);
        m_layoutLogin = (LinearLayout) getViewById(m_headerView, R.id.layout_login);
        m_layoutTop = (RelativeLayout) getViewById(m_headerView, R.id.layout_top);
        m_dampview = (PullToZoomScrollViewEx) getViewById(R.id.dampview);

        // Needs m_headerView and m_contentView already inflated, since it installs both into the
        // scroll view. That is why it runs after the two inflate calls.
        loadViewForPullToZoomScrollView(m_dampview);
        m_imageHead = (RoundImageView) getViewById(m_headerView, R.id.image_head);
        m_imageSetting = (ImageView) getViewById(m_headerView, R.id.image_setting);
        m_textAccount = (TextView) getViewById(m_headerView, R.id.text_account);
        m_textNickname = (TextView) getViewById(m_headerView, R.id.text_nickname);
        m_textRealName = (TextView) getViewById(m_headerView, R.id.text_real_name);
        m_imageScan = (ImageView) getViewById(m_headerView, R.id.image_scan);
        m_imageAuth = (ImageView) getViewById(m_headerView, R.id.image_auth);
        m_layoutOrder = (RelativeLayout) getViewById(m_contentView, R.id.layout1);
        m_layoutCollect = (RelativeLayout) getViewById(m_contentView, R.id.layout2);
        m_layoutSetting = (RelativeLayout) getViewById(m_contentView, R.id.layout3);
        m_headerView.setFocusable(true);

        m_layoutLoginNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        PersonalCenterNewActivity.this,
                        LoginActvity.class);
                // Request code 1000 is what onActivityResult checks to switch the header to the
                // logged-in layout after a successful login from this prompt.
                startActivityForResult(intent, 1000);
            }
        });
        m_layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        PersonalCenterNewActivity.this,
                        SetUserInfoActivity.class);
                jumpActivity(intent);
            }
        });
        m_imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    jumpActivity(new Intent(PersonalCenterNewActivity.this,
                            SetUserInfoActivity.class));
                } else {
                    Intent intent = new Intent(
                            PersonalCenterNewActivity.this,
                            LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_imageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        PersonalCenterNewActivity.this,
                        MySettingActivity.class);
                // Request code 20 opens settings; a result code of 100 from it is handled in
                // onActivityResult as a logout. The transition is set on getParent(), the activity
                // this one is embedded in, which must exist here.
                startActivityForResult(intent, 20);
                getParent().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });
        m_layoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()){
                    Intent intent = new Intent(
                            PersonalCenterNewActivity.this,
                            MyServerOrderBuyActivity.class);
                    jumpActivity(intent);
                }else {
                    Intent intent = new Intent(
                            PersonalCenterNewActivity.this,
                            LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        m_layoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()){
                    jumpActivity(new Intent(PersonalCenterNewActivity.this,
                            MyCollectNewActivity.class));
                }else {
                    Intent intent = new Intent(
                            PersonalCenterNewActivity.this,
                            LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }

            }
        });
        m_layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        PersonalCenterNewActivity.this,
                        MySettingActivity.class);
                startActivityForResult(intent, 20);
                getParent().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        });


        m_imageScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_bIsShowScan) {
                    m_bIsShowScan = true;
                    // The TextViews below are locals that shadow the header fields of the same
                    // names; they fill the dialog's own copies, not the header.
                    View viewScan = LayoutInflater.from(PersonalCenterNewActivity.this).inflate(
                            R.layout.scan_dialog, null);
                    ImageView imageView = (ImageView) getViewById(viewScan,R.id.image_scan);
                    final RoundImageView userHeaderView = (RoundImageView) getViewById(viewScan,R.id.view_header);
                    final TextView m_textAccount = (TextView) getViewById(viewScan,
                            R.id.text_account);
                    final TextView m_textNickname = (TextView) getViewById(viewScan,
                            R.id.text_nickname);
                    final TextView m_textRealName = (TextView) getViewById(viewScan,
                            R.id.text_real_name);
                    m_imsUserInfo = m_application.GetLocalUserInfo();
                    if (m_imsUserInfo != null) {
                        ImageLoaderUtil.setHeader(
                                userHeaderView, m_imsUserInfo);
                        m_textAccount.setText(m_imsUserInfo.m_szUserName);
                        m_textNickname.setText(m_imsUserInfo.m_szNickName);
                        m_textRealName.setText(m_imsUserInfo.m_szRealName);
                    }

                    // The cache path combines the local user id with m_imsUserInfo.m_ulUserID, so
                    // the dialog is not opened while m_imsUserInfo is null.
                    if (m_imsUserInfo == null) {
                        m_bIsShowScan = false;
                        return;
                    }
                    // Cache file is PIC_DIR/<local user id>/<user id>-scan.bmp; for example, local
                    // id 42 viewing user 42 gives PIC_DIR/42/42-scan.bmp. When it exists it is
                    // decoded instead of generating the code again.
                    String path = String.format(CMTool.PIC_DIR
                                    + "/%s/%s-%s.bmp", m_application.GetLocalUserID(),
                            m_imsUserInfo.m_ulUserID, "scan");
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        try {
                            // Encodes a link carrying the user id into a QR bitmap and saves it
                            // through saveUserBitmap. If encoding throws WriterException, the
                            // dialog still opens with an empty image.
                            Bitmap bitmap = CMTool.Create2DCode(
                                    PersonalCenterNewActivity.this,
                                    "http://qrcode.example/site_app/edm.aspx?id=87&userid="
                                            + m_imsUserInfo.m_ulUserID);

                            CMTool.saveUserBitmap(bitmap,
                                    m_imsUserInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                    final Dialog cardDLG = new AlertDialog.Builder(
                            PersonalCenterNewActivity.this).create();
                    cardDLG.show();
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_bIsShowScan = false;
                        }
                    });
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);

                    // Setting the window's content after show() replaces the AlertDialog's own
                    // layout with the scan card, so this call has to come after cardDLG.show().
                    cardDLG.getWindow().setContentView(viewScan);
                }
            }

        });
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // Fetching the user info before updateMineUI matters: updateMineUI re-reads it only when
        // the cached copy is non-null, so this is what fills the header after a fresh login.
        m_imsUserInfo = m_application.GetLocalUserInfo();
        updateMineUI();
        if (m_application.IsLogin()) {
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            m_imageScan.setVisibility(View.VISIBLE);
            m_imageAuth.setVisibility(View.GONE);
        } else {
            // updateMineUI does nothing when logged out, so the default avatar is restored here.
            ImageLoaderUtil.defaultImage(
                    m_imageHead, "header",
                    R.mipmap.mine_head);
            m_layoutLoginNo.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
            m_imageScan.setVisibility(View.GONE);
            m_imageAuth.setVisibility(View.GONE);
        }
    }

    private void loadViewForPullToZoomScrollView(PullToZoomScrollViewEx scrollView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View zoomView = inflater.inflate(R.layout.head_zoom_view, null);
        m_imageview = (ImageView) zoomView.findViewById(R.id.image_bander);
        m_imageview.setImageResource(R.mipmap.image_last);

        scrollView.setZoomView(zoomView);
        scrollView.setHeaderView(m_headerView);
        // Sizes the header to the full screen width and 210 dp high, converted to pixels by
        // CMTool.dip2px.
        setPullToZoomViewLayoutParams(scrollView);
        scrollView.setScrollContentView(m_contentView);

    }

    private void setPullToZoomViewLayoutParams(PullToZoomScrollViewEx scrollView) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        // The width comes from the default display's metrics, so on a screen 1080 pixels wide the
        // header is 1080 pixels wide.
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(mScreenWidth,
                CMTool.dip2px(210.0F));
        scrollView.setHeaderLayoutParams(headerLayoutParams);
    }

    private void updateMineUI() {
        if (m_application.IsLogin()) {
            // With no cached info the avatar falls back to the default image. Otherwise the info
            // is re-read so later changes to the user's profile show up.
            if (m_imsUserInfo != null) {
                m_imsUserInfo = m_application.GetLocalUserInfo();
                ImageLoaderUtil.setHeader(m_imageHead,
                        m_imsUserInfo);
                m_textAccount.setText(m_imsUserInfo.m_szUserName);
                m_textNickname.setText(m_imsUserInfo.m_szNickName);
                m_textRealName.setText(m_imsUserInfo.m_szRealName);
                // The real-name line is hidden whenever the name is empty, so an unset name leaves
                // no blank row.
                if (!StringUtils.isEmpty(m_imsUserInfo.m_szRealName)) {
                    m_textRealName.setVisibility(View.VISIBLE);
                } else {
                    m_textRealName.setVisibility(View.GONE);
                }
            } else {
                ImageLoaderUtil.defaultImage(
                        m_imageHead, "header",
                        R.mipmap.mine_head);
            }
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        // Dispatches on namespace first and then on command; only the XNS_IM commands change
        // anything on screen.
        final String szXNS = InCmdPacket.GetXns();
        final String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_DEPART")) {
            if (szCmd.equals("DEPART_ITEM")) {
            }
        } else if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("SET_USERINFO")) {
                OnSetUserInfo(InCmdPacket);
            } else if (szCmd.equals("SET_PICTURE")) {
                // Re-applies the avatar from the cached m_imsUserInfo without fetching it again.
                ImageLoaderUtil.setHeader(m_imageHead,
                        m_imsUserInfo);
            } else if (szCmd.equals("UPDATE_USER_STATUS")) {
                OnUpdateUserStatus(InCmdPacket);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_application != null) {
            m_application.RemovePacketNotifyListener(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        // Only this exact message text triggers a refresh; any other EventBaseModel is ignored.
        if (model.getMsg().equals("个人中心刷新")) {
            updateMineUI();
        }

    }

    private void OnUpdateUserStatus(CmdPacket InCmdPacket) {
        long ulUserID = InCmdPacket.GetFromUID();
        // Status packets about other users are ignored; only a change to the local user refreshes
        // the header.
        if (ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }

    private void OnSetUserInfo(CmdPacket InCmdPacket) {
        final ImsUserInfo tmImsUserInfo = new ImsUserInfo();
        // Decodes the packet into a temporary ImsUserInfo only to read its user id. The header
        // itself is refreshed from the application's stored info in updateMineUI.
        m_application.m_IMCImpl.PopCmdPacketToUserInfo(InCmdPacket,
                tmImsUserInfo);
        if (tmImsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 is handled for any request code, such as the settings screen opened with
        // code 20. The page reloads and a "logout" event is broadcast to other subscribers.
        if (resultCode == 100) {
            // 重新获取数据
            loadData();
            EventBus.getDefault().post(new EventBaseModel("logout"));
        }
        // Android delivers this result before onResume, so loadData runs right after and fetches
        // the user info that updateMineUI needs here.
        if (requestCode == 1000 && resultCode == RESULT_OK){
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            m_layoutTop.setVisibility(View.VISIBLE);
            updateMineUI();
        }
    }
}
