/*
 * Builds the signed-in user's "mine" screen: a pull-to-zoom scroll view whose header shows
 * account, nickname, real name, points and money, and whose content holds three icon grids for
 * business, tools and OA. initVariables must create the grid lists and register the activity as a
 * packet listener before initViews fills those lists and wires the clicks. Each onResume runs
 * loadData, which re-reads the application's local user info, switches between the logged-in and
 * logged-out headers, fetches points and decides whether the OA section is visible. Server packets
 * and EventBus events refresh the header or the OA section while the screen is alive, and
 * onDestroy removes the packet listener. Grid clicks first pass through IsLogin, which sends
 * logged-out users to the login screen, and then dispatch on the tapped item's label text.
 */
package cn.galvorix.activity.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.MainWebActivity;
import cn.galvorix.activity.homePage.cloud.FileCloudActivity;
import cn.galvorix.activity.homePage.server.MyServerActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.car.CarListActivity;
import cn.galvorix.activity.mine.info.SetUserInfoActivity;
import cn.galvorix.activity.mine.mycoin.MyCoinActivity;
import cn.galvorix.activity.mine.myentrepreneurship.MyEntrepreneurshipActivity;
import cn.galvorix.activity.mine.mymeeting.MeetingTicketActivity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingActivity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyActivity;
import cn.galvorix.activity.mine.plan.PlanActivity;
import cn.galvorix.activity.mine.sign.MySignActivity;
import cn.galvorix.activity.mine.subscribe.MyPolicyActivity;
import cn.galvorix.activity.toDo.SelectMemberActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICoinResource;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IMyWealth;
import cn.galvorix.interfaces.IPacketNotify;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.model.ImsDepartItem;
import cn.galvorix.model.ImsUserInfo;
import cn.galvorix.model.JiFenUpListEntity;
import cn.galvorix.model.MyWealth;
import cn.galvorix.model.MyWealthEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.RoundImageView;
import cn.galvorix.viewModel.MyWealthViewModel;
import cn.galvorix.viewModel.UtilModel;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.google.zxing.WriterException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 描述：个人中心-我的
 */
public class PersonalCenterActivity extends BaseActivity implements IPacketNotify {
    /**
     * Container that hosts three parts: the zoomable banner image, m_headerView as the header and
     * m_contentView as the scrolling body.
     */
    private PullToZoomScrollViewEx m_dampview;

    /* 商务*/
    private MyGridView m_gridViewBusiness;
    /**
     * Items built in initViews from the m_imageBusiness and m_nameBusiness arrays; the adapter
     * holds this same list.
     */
    private List<GridItemTool> m_listBusiness;
    private TypeAdapter m_adapterBusiness;

    /* 工具*/
    private MyGridView m_gridViewTool;
    private List<GridItemTool> m_listTool;
    private TypeAdapter m_adapterTool;

    /**
     * OA grid; its enclosing m_layoutOA is hidden by default and shown only when the department
     * check in loadData or the event handlers passes.
     */
    private MyGridView m_gridViewOA;
    private List<GridItemTool> m_listOA;
    private TypeAdapter m_adapterOA;

    private ImageView m_personalInformation;
    private RoundImageView m_imageHead;
    private ImageView m_imageSetting;
    private TextView m_textAccount;
    private LinearLayout m_layoutMoney;
    private LinearLayout m_layoutCoin;
    private TextView m_textNickname;
    private TextView m_textRealName;
    private TextView m_textMoney;
    private TextView m_textCoin;
    private ImageView m_imageScan;
    /**
     * Guards the scan icon so a second QR dialog cannot open while one is showing; it is cleared
     * when the dialog is dismissed or when no local user info exists.
     */
    private boolean m_bIsShowScan = false;
    /**
     * Cached local user info, refreshed from the application in loadData and again when the scan
     * dialog is built.
     */
    private ImsUserInfo m_imsUserInfo;
    private MyApplication m_application;

    /**
     * Inflated detached in initViews and handed to the zoom view, so header widgets are looked up
     * on this view rather than on the activity layout.
     */
    private View m_headerView;
    private View m_contentView;

    /*我的商务文字*/
    private String[] m_imageBusiness = new String[]{"icon_center_policy", "icon_center_service", "icon_center_technology", "icon_center_meeting", "icon_center_entrepreneurship"};
    /**
     * These labels are also the dispatch keys in OnBusinessClick, so renaming one here needs the
     * matching string changed there.
     */
    private String[] m_nameBusiness = new String[]{"我的政策通", "我的服务通", "我的技术通", "我的会议通", "我的创业通"};
    /**
     * Tool icons, paired by index with m_nameTool, whose labels are matched in OnToolClick.
     */
    private String[] m_imageTool = new String[]{"icon_center_ticket", "icon_center_notice", "icon_center_file", "icon_center_online"};
    private String[] m_nameTool = new String[]{"会议门票", "群发通知", "云空间", "在线客服"};
    /**
     * OA icons, paired by index with m_nameOA, whose labels are matched in OnOAClick.
     */
    private String[] m_imageOA = new String[]{"icon_sign_mine", "icon_center_business_oa", "icon_center_plan", "icon_center_car"};
    private String[] m_nameOA = new String[]{"签到", "商务管理", "日志系统", "车辆管理"};

    private ImageView m_imageview;
    private LinearLayout m_layoutLoginNo, m_layoutLogin, m_layoutOA;
    /**
     * Points entries from ShowJifen; starts empty, so the points area does nothing on tap until a
     * fetch succeeds, and only element 0 is ever read.
     */
    private List<JiFenUpListEntity> m_list;
    /**
     * Last money value shown, written by the MyWealth event handler or by FetchMoney.
     */
    private double m_dMyMoney;

    /**
     * Reloads the whole screen on any callback; type, data and position are ignored.
     */
    private ICustomListener customListener = new ICustomListener() {
        @Override
        public void onCustomListener(int type, Object data, int position) {
            loadData();
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal_centers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void action_Right1(View view) {

    }

    /**
     * Requires m_headerView and m_contentView to be inflated already, which initViews does before
     * calling it.
     */
    private void loadViewForPullToZoomScrollView(final PullToZoomScrollViewEx dampview) {
        View zoomView = LayoutInflater.from(this).inflate(R.layout.head_zoom_view, null);
        m_imageview = zoomView.findViewById(R.id.image_bander);
        m_imageview.setImageResource(R.mipmap.image_last);
        dampview.setZoomView(zoomView);
        dampview.setHeaderView(m_headerView);
        // Header size is applied after the header view is attached, so the params take effect on
        // it.
        setPullToZoomViewLayoutParams(dampview);
        dampview.setScrollContentView(m_contentView);
    }

    /**
     * Header gets full screen width and a fixed height of 210 dp converted by CMTool.dip2px; on a
     * 1080-px-wide screen the header is 1080 px by dip2px(210) px.
     */
    private void setPullToZoomViewLayoutParams(final PullToZoomScrollViewEx dampview) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mScreenWidth = metrics.widthPixels;
        LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(mScreenWidth, CMTool.dip2px(210));
        dampview.setHeaderLayoutParams(headerLayoutParams);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的");
        // The base title bar is hidden because the custom header takes its place.
        m_layoutTitle.setVisibility(View.GONE);
        setStatusBarColor(R.color.red);
        m_headerView = LayoutInflater.from(this).inflate(R.layout.mine_header_view, null);
        m_contentView = LayoutInflater.from(this).inflate(R.layout.activity_personal_center, null);
        // Both header layouts are looked up on the detached header view, so these lookups work
        // whether or not it is attached yet.
        m_layoutLoginNo = getViewById(m_headerView, R.id.layout_login_no);
        m_layoutLogin = getViewById(m_headerView, R.id.layout_login);
        m_dampview = getViewById(R.id.dampview);
        loadViewForPullToZoomScrollView(m_dampview);
        m_personalInformation = getViewById(m_headerView, R.id.person_information);
        m_imageHead = getViewById(m_headerView, R.id.image_head);
        m_imageSetting = getViewById(m_headerView, R.id.image_setting);
        m_textAccount = getViewById(m_headerView, R.id.text_account);
        m_textNickname = getViewById(m_headerView, R.id.text_nickname);
        m_textRealName = getViewById(m_headerView, R.id.text_real_name);
        m_textMoney = getViewById(m_headerView, R.id.text_money);
        m_textCoin = getViewById(m_headerView, R.id.text_coin);
        m_imageScan = getViewById(m_headerView, R.id.image_scan);
        m_layoutMoney = getViewById(m_headerView, R.id.layout_money);
        m_layoutCoin = getViewById(m_headerView, R.id.layout_coin);
        m_layoutOA = getViewById(m_contentView, R.id.layout_oa);
        m_gridViewBusiness = getViewById(m_contentView, R.id.gridview_business);
        m_gridViewTool = m_contentView.findViewById(R.id.gridview_tool);
        m_gridViewOA = m_contentView.findViewById(R.id.gridview_OA);
        // The grids give up focus and the header takes it, so the first focus inside the scroll
        // content lands on the header.
        m_gridViewBusiness.setFocusable(false);
        m_gridViewTool.setFocusable(false);
        m_gridViewOA.setFocusable(false);
        m_headerView.setFocusable(true);
        // Item i pairs name[i] with image[i]; appending relies on m_listBusiness having been
        // created in initVariables.
        for (int index = 0; index < m_imageBusiness.length; index++) {
            GridItemTool gridItem = new GridItemTool(m_nameBusiness[index], m_imageBusiness[index]);
            m_listBusiness.add(gridItem);
        }
        m_adapterBusiness = new TypeAdapter(this, m_listBusiness, R.layout.item_gridview_center);
        m_gridViewBusiness.setAdapter(m_adapterBusiness);

        // Position indexes m_listBusiness because the adapter shows that exact list; logged-out
        // users are redirected instead.
        m_gridViewBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (IsLogin()) {
                    OnBusinessClick(position);
                }

            }
        });

        for (int index = 0; index < m_imageTool.length; index++) {
            GridItemTool gridItem = new GridItemTool(m_nameTool[index], m_imageTool[index]);
            m_listTool.add(gridItem);
        }
        m_adapterTool = new TypeAdapter(this, m_listTool, R.layout.item_gridview_center);
        m_gridViewTool.setAdapter(m_adapterTool);

        m_gridViewTool.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (IsLogin()) {
                    OnToolClick(position);
                }

            }
        });

        for (int index = 0; index < m_imageOA.length; index++) {
            GridItemTool gridItem = new GridItemTool(m_nameOA[index], m_imageOA[index]);
            m_listOA.add(gridItem);
        }
        m_adapterOA = new TypeAdapter(this, m_listOA, R.layout.item_gridview_center);
        m_gridViewOA.setAdapter(m_adapterOA);

        m_gridViewOA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (IsLogin()) {
                    OnOAClick(position);
                }
            }
        });

        //登录界面
        m_layoutLoginNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                startActivityForResult(intent, 1000);
            }
        });

        //个人资料
        m_layoutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class);
                jumpActivity(intent);
            }
        });

        //个人资料
        m_personalInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_application.IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);

                }
            }
        });
        //个人资料
        m_imageHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (m_application.IsLogin()) {
                    Intent intent = new Intent(PersonalCenterActivity.this, SetUserInfoActivity.class);
                    jumpActivity(intent);
                } else {
                    Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });
        //系统设置
        m_imageSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalCenterActivity.this, MySettingActivity.class);
                startActivityForResult(intent, 20);
                // The transition is applied on the parent activity, since this screen is shown
                // inside one; jumpActivity does the same.
                getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //我的钱包
        m_layoutMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsLogin()) {
                }
            }
        });
        //我的积分
        m_layoutCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsLogin() && !StringUtils.isEmpty(m_list)) {
                    Intent intent = new Intent(PersonalCenterActivity.this, MyCoinActivity.class);
                    intent.putExtra("sumscore", m_list.get(0).m_szSumScore);
                    intent.putExtra("addscore", m_list.get(0).m_szAddscore);
                    intent.putExtra("reducescore", m_list.get(0).m_szReducescore);
                    intent.putExtra("logincount", m_list.get(0).m_szLogincount);
                    jumpActivity(intent);
                }
            }
        });
        //扫一扫按钮
        m_imageScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before any work so repeated taps are ignored while the dialog is
                // built or shown.
                if (m_bIsShowScan == false) {
                    m_bIsShowScan = true;
                    View viewScan = LayoutInflater.from(PersonalCenterActivity.this).inflate(R.layout.scan_dialog, null);
                    ImageView imageView = getViewById(viewScan, R.id.image_scan);
                    RoundImageView userHeaderView = (RoundImageView) getViewById(viewScan, R.id.view_header);
                    // These locals shadow the fields of the same names, so only the dialog's own
                    // text views are filled here.
                    TextView m_textAccount = (TextView) getViewById(viewScan, R.id.text_account);
                    TextView m_textNickname = (TextView) getViewById(viewScan, R.id.text_nickname);
                    TextView m_textRealName = (TextView) getViewById(viewScan, R.id.text_real_name);

                    m_imsUserInfo = m_application.GetLocalUserInfo();
                    // Without local user info no dialog is shown, so the flag is cleared again to
                    // allow a later tap.
                    if (m_imsUserInfo == null) {
                        m_bIsShowScan = false;
                        return;
                    }
                    if (m_imsUserInfo != null) {
                        ImageLoaderUtil.setHeader(userHeaderView, m_imsUserInfo);
                        m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                        m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                        m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
                    }
                    // Cached QR image path: CMTool.PIC_DIR/<local user id>/<user id>-scan.bmp; for
                    // a user ID of 42 it is PIC_DIR/42/42-scan.bmp.
                    String path = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", m_application.GetLocalUserID(), m_imsUserInfo.m_ulUserID, "scan");
                    File file = new File(path);
                    // A saved bitmap is reused; otherwise the code is generated, saved with
                    // saveUserBitmap for the next time, and shown.
                    if (file.exists()) {
                        Bitmap bitmap = null;
                        bitmap = BitmapFactory.decodeFile(path);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        Bitmap bitmap = null;
                        try {
                            bitmap = CMTool.Create2DCode(PersonalCenterActivity.this, "http://qr.example/site_app/edm.aspx?id=87&userid=" + m_imsUserInfo.m_ulUserID);
                            CMTool.saveUserBitmap(bitmap, m_imsUserInfo.m_ulUserID);
                            imageView.setImageBitmap(bitmap);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }

                    // The dialog is shown before its window content is replaced with viewScan; the
                    // dismiss listener clears the flag so the icon works again.
                    final Dialog cardDLG = new AlertDialog.Builder(PersonalCenterActivity.this).create();
                    cardDLG.show();
                    cardDLG.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            m_bIsShowScan = false;
                        }
                    });
                    cardDLG.setCancelable(true);
                    cardDLG.setCanceledOnTouchOutside(true);
                    cardDLG.getWindow().setContentView(viewScan);
                }

            }
        });

    }

    /**
     * Dispatches on the item's label rather than its position, so reordering the arrays keeps
     * targets correct; a label with no branch does nothing.
     */
    private void OnBusinessClick(int position) {
        String name = m_listBusiness.get(position).getName().toString().trim();
        if (name != null) {
            if (name.equals("我的政策通")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MyPolicyActivity.class));
            } else if (name.equals("我的服务通")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MyServerActivity.class));
            } else if (name.equals("我的技术通")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MyTechnologyActivity.class));
            } else if (name.equals("我的会议通")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MyMeetingActivity.class));
            } else if (name.equals("我的创业通")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MyEntrepreneurshipActivity.class));
            }
        }
    }

    /**
     * Same label dispatch for tools; "在线客服" opens a chat with Cmd.OnlineUserId through
     * CMTool.jumpContact instead of starting an activity here.
     */
    private void OnToolClick(int position) {

        String name = m_listTool.get(position).getName().toString().trim();
        if (name != null) {
            if (name.equals("会议门票")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MeetingTicketActivity.class));
            } else if (name.equals("群发通知")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, SelectMemberActivity.class));
            } else if (name.equals("云空间")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, FileCloudActivity.class));
            } else if (name.equals("问卷调查")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, VoteActivity.class));
            } else if (name.equals("在线客服")) {
                CMTool.jumpContact(PersonalCenterActivity.this, Cmd.OnlineUserId);
            }
        }
    }

    /**
     * Label dispatch for OA items; the web entries build their URL by appending the local user ID
     * to a base URL from Cmd and turn sharing off.
     */
    private void OnOAClick(int position) {

        String name = m_listOA.get(position).getName().toString().trim();
        if (name != null) {
            if (name.equals("日志系统")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, PlanActivity.class));
            } else if (name.equals("车辆管理")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, CarListActivity.class));
            } else if (name.equals("签到")) {
                jumpActivity(new Intent(PersonalCenterActivity.this, MySignActivity.class));
            } else if (name.equals("商务管理")) {
                Intent intent = new Intent(this, MainWebActivity.class);
                intent.putExtra("weburl", Cmd.businessHttpUrls + m_application.GetLocalUserID());
                intent.putExtra("title", "商务管理");
                intent.putExtra("showShare", false);
                jumpActivity(intent);
            } else if (name.equals("审批")) {
                Intent intent = new Intent(this, MainWebActivity.class);
                intent.putExtra("weburl", Cmd.approvalHttpUrls + m_application.GetLocalUserID());
                intent.putExtra("title", "审批");
                intent.putExtra("showShare", false);
                intent.putExtra("resumeUpdate", true);
                jumpActivity(intent);
            }
        }
    }

    /**
     * 方法：判断是否登录
     */
    private boolean IsLogin() {
        // Returns true when logged in; otherwise it starts the login screen itself and returns
        // false, so callers only need to skip their action.
        boolean flag = true;
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(PersonalCenterActivity.this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            flag = false;
        }
        return flag;
    }

    @Override
    public void jumpActivity(Intent intent) {
        startActivity(intent);
        getParent().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void initVariables() {
        m_list = new ArrayList<>();
        m_application = (MyApplication) getApplication();
        m_application.AddPacketNotifyListener(this);
        m_listBusiness = new ArrayList<>();
        m_listTool = new ArrayList<>();
        m_listOA = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        // Reloading on each resume makes edits from the login, profile and settings screens show
        // when the user returns.
        super.onResume();
        loadData();
        receiver();
    }

    @Override
    protected void loadData() {
        m_imsUserInfo = m_application.GetLocalUserInfo();
        updateSuccessView();
        updateMineUI();
        if (m_application.IsLogin()) {
            ShowJifen();
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
        } else {
            ImageLoaderUtil.defaultImage(m_imageHead, "header", R.mipmap.mine_head);
            m_layoutLoginNo.setVisibility(View.VISIBLE);
            m_layoutLogin.setVisibility(View.GONE);
        }
        // OA is hidden first and shown only if the first department item's parent ID is 518, so
        // every reload re-evaluates visibility from scratch.
        m_layoutOA.setVisibility(View.GONE);
        List<ImsDepartItem> listOfItems = m_application.m_DepartMgrImpl.GetImsDepartItem();
        if (listOfItems != null && !listOfItems.isEmpty()) {
            ImsDepartItem rootItem = listOfItems.get(0);
            if (rootItem != null && rootItem.m_ulParentID == 518) {
                m_layoutOA.setVisibility(View.VISIBLE);
            }
        }
    }

    private void receiver() {
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        switch (model.getMsg()) {
            case "UpdateGroup":
                List<ImsDepartItem> listOfItems = m_application.m_DepartMgrImpl.GetImsDepartItem();
                if (listOfItems != null && !listOfItems.isEmpty()) {
                    ImsDepartItem rootItem = listOfItems.get(0);
                    if (rootItem != null && rootItem.m_ulParentID == 518) {
                        m_layoutOA.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logged in with cached info: re-reads the info and fills head and texts, leaving points and
     * money untouched; logged in without info or logged out: points and money reset to "0积分" and
     * "0元".
     */
    private void updateMineUI() {
        if (m_application.IsLogin()) {
            if (m_imsUserInfo != null) {
                m_imsUserInfo = m_application.GetLocalUserInfo();
                ImageLoaderUtil.setHeader(m_imageHead, m_imsUserInfo);
                m_textAccount.setText("账号：" + m_imsUserInfo.m_szUserName);
                m_textNickname.setText("昵称：" + m_imsUserInfo.m_szNickName);
                m_textRealName.setText("实名：" + m_imsUserInfo.m_szRealName);
            } else {
                ImageLoaderUtil.defaultImage(m_imageHead, "header", R.mipmap.mine_head);
                m_textCoin.setText("0积分");
                m_textMoney.setText("0元");
            }
        } else {
            m_textCoin.setText("0积分");
            m_textMoney.setText("0元");
        }
    }

    @Override
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_DEPART")) {
            if (szCmd.equals("DEPART_ITEM")) {
                OnDepartItem(InCmdPacket);
            }
        } else if (szXNS.equals("XNS_IM")) {
            if (szCmd.equals("SET_USERINFO")) {
                OnSetUserInfo(InCmdPacket);
            } else if (szCmd.equals("SET_PICTURE")) {
                // A new picture reloads the head from the cached user info without re-reading it
                // from the application.
                ImageLoaderUtil.setHeader(m_imageHead, m_imsUserInfo);
            } else if (szCmd.equals("UPDATE_USER_STATUS")) {
                OnUpdateUserStatus(InCmdPacket);
            }
        }
    }

    /**
     * Only a status change of the local user refreshes the header; packets about other users are
     * ignored.
     */
    private void OnUpdateUserStatus(CmdPacket InCmdPacket) {
        long ulUserID = InCmdPacket.GetFromUID();
        if (ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }

    private void OnSetUserInfo(CmdPacket InCmdPacket) {
        // The packet is decoded into a fresh ImsUserInfo only to compare its user ID with the
        // local one.
        ImsUserInfo imsUserInfo = new ImsUserInfo();
        m_application.m_IMCImpl.PopCmdPacketToUserInfo(InCmdPacket, imsUserInfo);
        if (imsUserInfo.m_ulUserID == m_application.GetLocalUserID()) {
            updateMineUI();
        }
    }

    private void OnDepartItem(CmdPacket inCmdPacket) {
        // Checks the first department item's m_ulDepartID against 518 and, like the event handler,
        // only ever shows the OA section.
        m_application = (MyApplication) getApplication();
        List<ImsDepartItem> listOfItems = m_application.m_DepartMgrImpl.GetImsDepartItem();
        ImsDepartItem rootItem = listOfItems.get(0);
        if (rootItem.m_ulDepartID == 518) {
            m_layoutOA.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (m_application != null) {
            m_application.RemovePacketNotifyListener(this);
        }
    }

    /**
     * Binds a list of GridItemTool to grid cells inflated from resId, reusing cells through a
     * ViewHolder stored in each view's tag.
     */
    public class TypeAdapter extends BaseAdapter {
        private List<GridItemTool> list;
        private Context context;
        private LayoutInflater layoutInflater;
        private int resId;

        public TypeAdapter(Context context, List<GridItemTool> list, int resource) {
            this.list = list;
            this.context = context;
            this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resId = resource;
        }

        @Override
        public int getCount() {
            // The list is the activity's own field list, so the count tracks whatever initViews
            // appended.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item IDs are just positions; click handlers use position to index back into the same
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated and its two child views cached only when no recycled view is
            // supplied.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resId, null);
                holder = new ViewHolder();
                holder.imageView = convertView
                        .findViewById(R.id.img_mine);
                holder.name = convertView
                        .findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            // Resolves the icon by name in this package's mipmaps, so "icon_center_file" maps to
            // the id of R.mipmap.icon_center_file.
            int drawableId = getResources().getIdentifier(list.get(position).getImage(), "mipmap", getPackageName());
            holder.imageView.setImageResource(drawableId);
            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            loadData();
            EventBus.getDefault().post(new EventBaseModel("logout"));
        }
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            m_layoutLoginNo.setVisibility(View.GONE);
            m_layoutLogin.setVisibility(View.VISIBLE);
            updateMineUI();
        }
    }

    //显示积分
    private void ShowJifen() {
        ICoinResource iCoinResource = UtilHttpRequest.getICoinResource();
        Call<Object> call = iCoinResource.GetCoinShow(MyApplication.m_szSessionId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                m_list = JiFenUpListEntity.parse(jsonArray);
                m_textCoin.setText(m_list.get(0).m_szSumScore == null ? "0积分" : m_list.get(0).m_szSumScore + "积分");
            }

            @Override
            public void onFailure(String errorEvent) {
            }
        });
    }

    @Subscribe
    public void onEventMainThread(MyWealth model) {
        m_dMyMoney = model.wealth;
        DecimalFormat df = new DecimalFormat("######0.00");
        m_textMoney.setText(df.format(m_dMyMoney) + "元");
    }

    /**
     * Fetches money for the current session and shows the first entry's sum with the same
     * two-decimal format; an empty list or a failure leaves the shown amount unchanged.
     */
    private void FetchMoney() {
        IMyWealth iMyWealth = UtilHttpRequest.getIMyWealth();
        Call<Object> call = iMyWealth.FetchMyMoney(MyApplication.m_szSessionId);
        MyWealthViewModel.FetchMyMoney(this, call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                if (!StringUtils.isEmpty(list)) {
                    ArrayList<MyWealthEntity> lists = new ArrayList<>();
                    lists.addAll(list);
                    m_dMyMoney = lists.get(0).sum;
                    DecimalFormat df = new DecimalFormat("######0.00");
                    m_textMoney.setText(df.format(m_dMyMoney) + "元");
                }
            }

            @Override
            public void onFailure(String errorEvent) {
                if (errorEvent != null && errorEvent.equals(Cmd.HttpResultEmpty)) {
                }
            }
        });
    }
}
