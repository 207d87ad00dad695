/*
 * Hosts the policy news screen: three swipeable tabs backed by a ViewPager, plus a first-run
 * dialog for subscribing to policy news alerts. initVariables reads the start tab and the saved
 * tab menu, and initViews then wires the tab headers, the fragments and the pager, and checks the
 * per-user first-boot flag. The subscription dialog offers three rows (central, province, city)
 * for one department at a time and rotates through six departments. Each subscribe tap checks the
 * application's alert list for a duplicate before sending an add request. Server replies are
 * appended to m_newsAlertList and kept sorted by the comparators.
 */
package cn.galvorix.activity.homePage.policy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.homePage.collect.MyCollectActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.subscribe.MySubscribePolicyActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.model.ImsNewsSubscribeComparator;
import cn.galvorix.model.ImsPolicyNotify;
import cn.galvorix.model.ImsPolicyNotifyComparator;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.viewModel.PolicyViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;

/**
 * Tab order is fixed at 0 declare, 1 policy, 2 interpretation; the header click listeners, the
 * fragment list and setPageSelected all depend on that same order.
 */
public class PolicyActivity extends BaseActivity {
    /**
     * 声明
     */
    private LinearLayout m_layoutDeclare;
    private TextView m_textDeclare;
    private ImageView m_lineDeclare;
    /**
     * 政策
     */
    private LinearLayout m_layoutPolicy;
    private TextView m_textPolicy,m_textInterpretation;
    private ImageView m_linePolicy;
    //解读
    private LinearLayout m_layoutInterpretation;
    private ImageView m_lineInterpretation;
    /**
     * ViewPager
     */
    private ViewPager m_mViewpager;

    /**
     * Filled once in initViews in tab order; the pager adapter and onActivityResult both index
     * into it.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    private MyApplication m_application;
    /**
     * Notices received through OnC2SReceivedPacket, re-sorted after each append.
     */
    private List<ImsPolicyNotify> m_data;

    /**
     * 打开哪个fragment
     */
    private int m_which;
    /**
     * Taken from the application in onResume; AddNewsAlert and GetMyNewsAlert append to it, so it
     * must be assigned before their callbacks run.
     */
    private List<ImsNewsAlertMark> m_newsAlertList;    //新闻提醒列表
    //已订阅标注
    private TextView m_textFirst, m_imageFirst, m_textSecond, m_imageSecond, m_textThird, m_imageThird, m_textExchange;
    /**
     * Set while the first-run dialog is open and cleared to null when its delete icon closes it.
     */
    private Dialog m_policySubscriptionDialog;  /*首次显示选择订阅*/
    /**
     * True only when this user's first-boot flag was still set during initViews; onResume reloads
     * the alert marks only in that case.
     */
    private boolean m_bfirst = false;
    /**
     * Set 500 ms after a first boot; GetMyNewsAlert re-marks the dialog rows only once this is
     * true.
     */
    private boolean m_bShowDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_policy;
    }

    @Override
    public void onResume() {
        // Reloads the alert marks only on a first-boot visit by a logged-in user, so
        // m_newsAlertList stays unassigned in other cases.
        if (m_bfirst && m_application.IsLogin()) {
            m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();
            if (m_newsAlertList.size() == 0) {
            }
        }
        super.onResume();
    }

    /**
     * Relies on m_application and m_which already being set by initVariables, because the
     * first-boot key and the start tab are read from them.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setShowRight2Image(false);
        setResourceRight2Image(R.mipmap.icon_search);
        setShowRight1Image(false);
        updateSuccessView();
        m_textTitle.setText("双创政策");
        m_textBack.setVisibility(View.VISIBLE);
        //ViewPager标题栏
        m_layoutDeclare = (LinearLayout) findViewById(R.id.layout_declare);
        m_textDeclare = (TextView) findViewById(R.id.text_declare);
        m_lineDeclare = (ImageView) findViewById(R.id.line_declare);
        m_layoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
        m_textPolicy = (TextView) findViewById(R.id.text_policy);
        m_linePolicy = (ImageView) findViewById(R.id.line_policy);
        m_layoutInterpretation = (LinearLayout) findViewById(R.id.layout_interpretation);
        m_textInterpretation = (TextView) findViewById(R.id.text_interpretation);
        m_lineInterpretation = (ImageView) findViewById(R.id.line_interpretation);

        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);

        // Each header just moves the pager; the header highlight then follows through
        // MyOnPageChangeListener, not through these listeners.
        m_layoutDeclare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        m_layoutInterpretation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });

        // Insertion order defines the page index of each fragment, so it must match the header
        // positions 0, 1 and 2 used above.
        Fragment declareFragment = new NewsDeclareFragment();
        m_listFragment.add(declareFragment);
        Fragment policyFragment = new NewsPolicyFragment();
        m_listFragment.add(policyFragment);
        Fragment interpretationFragment = new NewsInterpretationFragment();
        m_listFragment.add(interpretationFragment);


        // Registered before the adapter is set, so page changes made later in this method already
        // reach setPageSelected.
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter mfa = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(mfa);

        // The key joins a fixed prefix with the local user ID, so each user on the device gets a
        // separate first-boot flag, defaulting to true.
        if (SetMgr.GetBoolean("first_policy_boot" + m_application.GetLocalUserID(), true)) {
            m_bfirst = true;
            // The flag is cleared and m_bShowDialog raised only after a 500 ms delay on the main
            // thread, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SetMgr.PutBoolean("first_policy_boot" + m_application.GetLocalUserID(), false);
                    m_bShowDialog = true;
                }
            }, 500);
        } else {
            // Clicking the first header moves the pager to page 0 before the requested page is
            // applied.
            m_layoutDeclare.performClick();
            // m_which comes from the "which" extra and defaults to 0.
            m_mViewpager.setCurrentItem(m_which);
            // Called directly because ViewPager fires onPageSelected only when the item actually
            // changes; with m_which 0 the pager is already on page 0 after the click above, so no
            // callback would highlight the header.
            setPageSelected(m_which);
        }

    }

    /**
     * Forwards results to a child fragment, using the result code as the fragment index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result codes 0, 1 and 2 address a fragment; any other value is outside the
        // three-element list and get throws IndexOutOfBoundsException.
        Fragment fragment = m_listFragment.get(resultCode);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the search screen with type 1 and pairs the launch with a bottom-in, top-out
     * transition.
     */
    @Override
    public void action_Right2Image(View v) {
        Intent intent = new Intent(this, SearchActivity.class);  //跳转到搜索页面
        intent.putExtra("type", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    /**
     * Builds a two-entry popup whose list order decides the position values handled in the click
     * switch below.
     */
    @Override
    public void action_Right1Image(View v) {
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel subscribeModel = new BasePopUpWindowModel();
        subscribeModel.m_nId = R.mipmap.icon_pop_subscribe;
        subscribeModel.m_szName = "我的订阅";
        list.add(subscribeModel);
        BasePopUpWindowModel collectModel = new BasePopUpWindowModel();
        collectModel.m_nId = R.mipmap.icon_pop_save;
        collectModel.m_szName = "我的收藏";
        list.add(collectModel);
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the subscription entry and 1 the collection entry; both send a
                // logged-out user to the login screen instead.
                switch (position) {
                    case 0:
                        //订阅
                        if (m_application.IsLogin()) {
                            jumpActivity(new Intent(PolicyActivity.this, MySubscribePolicyActivity.class));
                        } else {
                            jumpActivity(new Intent(PolicyActivity.this, LoginActvity.class));
                        }
                        break;
                    case 1:
                        //收藏
                        if (m_application.IsLogin()) {
                            jumpActivity(new Intent(PolicyActivity.this, MyCollectActivity.class));
                        } else {
                            jumpActivity(new Intent(PolicyActivity.this, LoginActvity.class));
                        }

                        break;
                }
            }
        });
    }

    /**
     * Runs the setup that initViews reads: the application reference, the start tab index and the
     * saved tab menu.
     */
    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_data = new ArrayList<>();
        // Start tab index from the launching intent, 0 when absent.
        m_which = getIntent().getIntExtra("which", 0);//初始显示的页面
        MenusList();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Loads the tab titles from settings and replaces them with the three defaults whenever the
     * stored value is empty or its stripped length differs from the default.
     */
    private void MenusList() {
        // Strips list brackets and spaces, so a stored "[申报快讯, 最新政策, 政策解读]" becomes the
        // 14-character comma list.
        m_menus = SetMgr.GetString("menusPolicy", "").replace("[", "").replace("]", "").replace(" ", "");
        String szMenus = "申报快讯,最新政策,政策解读";
        // Only the length is compared: the default is 4 + 1 + 4 + 1 + 4 = 14 characters, so a
        // stored value of any other length is overwritten, while a different 14-character value is
        // kept.
        if (m_menus.equals("") || m_menus.length() != szMenus.length()) {
            m_menus = szMenus;
            SetMgr.PutString("menusPolicy", m_menus);
        }
        // Splitting the default yields three titles, one per tab.
        m_menusPolicyList = m_menus.split(",");
    }

    /**
     * Static, so the menu string and titles are shared across all instances of this activity and
     * keep the last values MenusList computed.
     */
    static String m_menus;
    static String[] m_menusPolicyList;

    /**
     * Dispatches an incoming packet by namespace and command; only "FETCH_POLICY_NOTICE" in
     * "XNS_IM" is handled, and other packets are ignored.
     */
    public void OnC2SReceivedPacket(CmdPacket InCmdPacket) {
        String szXNS = InCmdPacket.GetXns();
        String szCmd = InCmdPacket.GetCmd();
        if (szXNS.equals("XNS_IM")) {

            if (szCmd.equals("FETCH_POLICY_NOTICE")) {

                OnFetchPolicyNoticeList(InCmdPacket);

            }
        }
    }

    /**
     * Appends one entry to m_data and re-sorts it, so m_data stays ordered by
     * ImsPolicyNotifyComparator after each packet.
     */
    private void OnFetchPolicyNoticeList(CmdPacket InCmdPacket) {
        ImsPolicyNotify imsPolicyNotify = new ImsPolicyNotify();

        m_data.add(imsPolicyNotify);

        //排序
        ImsPolicyNotifyComparator comparator = new ImsPolicyNotifyComparator();
        Collections.sort(m_data, comparator);
    }

    //首次显示选择订阅Dialog
    private void FirstShowSelectSubscribe() {
        // Builds the subscription dialog and binds the three row labels, their subscribe buttons
        // and the exchange button into fields that ScribeAletDialog and the click handlers share.
        m_policySubscriptionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        m_policySubscriptionDialog.setContentView(R.layout.policy_subscription_dialog);
        m_policySubscriptionDialog.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable by back or outside touch; only the delete icon closes it.
        m_policySubscriptionDialog.setCancelable(false);
        m_policySubscriptionDialog.show();
        ImageView imageDelete = (ImageView) m_policySubscriptionDialog.findViewById(R.id.image_delete);  //删除
        m_textFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_first);
        m_imageFirst = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_first);

        m_textSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_second);
        m_imageSecond = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_second);

        m_textThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_third);
        m_imageThird = (TextView) m_policySubscriptionDialog.findViewById(R.id.image_third);

        m_textExchange = (TextView) m_policySubscriptionDialog.findViewById(R.id.text_exchange);   //进行更换

        // Pre-marks rows the user already subscribes to for the starting department; this must
        // follow the findViewById calls because ScribeAletDialog writes to the m_image* fields.
        ScribeAletDialog("科技部", "中央", "", "", "");
        ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
        ScribeAletDialog("科技系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");

        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_policySubscriptionDialog.dismiss();
                // Dropping the reference lets m_policySubscriptionDialog signal that no dialog is
                // open.
                m_policySubscriptionDialog = null;
            }
        });


        // Central-level row: subscribes with place "中央" and a department chosen from the row
        // label.
        m_imageFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    // Caps subscriptions at 10; with 10 or more marks already present the tap only
                    // shows a toast.
                    if(m_application.m_IMCImpl.GetNewsAlertMark().size()>=10){
                        toast("最多可以订阅10条");
                    }else {
                        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                        imsNewsAlert.m_strPlace = "中央";
                        String szFirst = m_textFirst.getText().toString().trim();
                        // Maps the current row label to a central department name; a label outside
                        // the six cases leaves the department null, which CheckAndAddNewsAlert
                        // compares as "".
                        switch (szFirst) {
                            case "科技系统+中央":
                                imsNewsAlert.m_strDepartment = "科技部";
                                break;
                            case "发改系统+中央":
                                imsNewsAlert.m_strDepartment = "发改委";
                                break;
                            case "经信系统+中央":
                                imsNewsAlert.m_strDepartment = "工信部";
                                break;
                            case "财政系统+中央":
                                imsNewsAlert.m_strDepartment = "财政部";
                                break;
                            case "农业系统+中央":
                                imsNewsAlert.m_strDepartment = "农业部";
                                break;
                            case "商务系统+中央":
                                imsNewsAlert.m_strDepartment = "商务部";
                                break;
                        }
                        // The button is marked subscribed and disabled right after this call,
                        // whether the duplicate dialog was shown or a request was sent, and before
                        // the request's callback runs.
                        CheckAndAddNewsAlert(imsNewsAlert);
                        m_imageFirst.setBackgroundResource(R.color.transparent);
                        m_imageFirst.setText("已订阅");
                        m_imageFirst.setEnabled(false);
                    }
                } else
                //登录
                {
                    // A logged-out tap goes to login with the "mark" extra set to "login" instead
                    // of subscribing.
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        // Province-level row: place "地方" and the province-level type, with department and province
        // taken from the label.
        m_imageSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if(m_application.m_IMCImpl.GetNewsAlertMark().size()>=10){
                        toast("最多可以订阅10条");
                    }else {
                        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                        imsNewsAlert.m_strPlace = "地方";
                        imsNewsAlert.m_strType = "订阅省级及中央资讯";
                        String szSecond = m_textSecond.getText().toString().trim();
                        // Each label maps to its department plus the province; an unmatched label
                        // leaves both null.
                        switch (szSecond) {
                            case "科技系统+山东":
                                imsNewsAlert.m_strDepartment = "科技系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "发改系统+山东":
                                imsNewsAlert.m_strDepartment = "发改系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "经信系统+山东":
                                imsNewsAlert.m_strDepartment = "经信系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "财政系统+山东":
                                imsNewsAlert.m_strDepartment = "财政系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "农业系统+山东":
                                imsNewsAlert.m_strDepartment = "农业系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                            case "商务系统+山东":
                                imsNewsAlert.m_strDepartment = "商务系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                break;
                        }
                        CheckAndAddNewsAlert(imsNewsAlert);
                        m_imageSecond.setBackgroundResource(R.color.transparent);
                        m_imageSecond.setText("已订阅");
                        m_imageSecond.setEnabled(false);
                    }
                } else
                //登录
                {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        // City-level row: as the province row but also sets the city, so duplicate checking
        // descends one level further.
        m_imageThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_application.IsLogin()) {
                    if(m_application.m_IMCImpl.GetNewsAlertMark().size()>=10){
                        toast("最多可以订阅10条");
                    }else {
                        ImsNewsAlert imsNewsAlert = new ImsNewsAlert();
                        imsNewsAlert.m_strPlace = "地方";
                        imsNewsAlert.m_strType = "订阅市级及省级、中央资讯";
                        String szThird = m_textThird.getText().toString().trim();
                        // Each label sets department, province and city together; an unmatched
                        // label leaves all three null.
                        switch (szThird) {
                            case "科技系统+济南":
                                imsNewsAlert.m_strDepartment = "科技系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "发改系统+济南":
                                imsNewsAlert.m_strDepartment = "发改系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "经信系统+济南":
                                imsNewsAlert.m_strDepartment = "经信系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "财政系统+济南":
                                imsNewsAlert.m_strDepartment = "财政系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "农业系统+济南":
                                imsNewsAlert.m_strDepartment = "农业系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                            case "商务系统+济南":
                                imsNewsAlert.m_strDepartment = "商务系统";
                                imsNewsAlert.m_strProvince = "山东省";
                                imsNewsAlert.m_strCity = "济南市";
                                break;
                        }
                        CheckAndAddNewsAlert(imsNewsAlert);
                        m_imageThird.setBackgroundResource(R.color.transparent);
                        m_imageThird.setText("已订阅");
                        m_imageThird.setEnabled(false);
                    }
                } else
                //登录
                {
                    Intent intent = new Intent(PolicyActivity.this, LoginActvity.class);
                    intent.putExtra("mark", "login");
                    jumpActivity(intent);
                }
            }
        });

        // Rotates all three rows to the next department in the cycle 科技, 发改, 经信, 财政, 农业, 商务 and
        // back to 科技, decided by the current first-row label.
        m_textExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szFirst = m_textFirst.getText().toString().trim();
                // A first-row label outside the six cases matches nothing, so the rows stay as
                // they are.
                switch (szFirst) {
                    case "科技系统+中央":
                        m_textFirst.setText("发改系统+中央");
                        m_textSecond.setText("发改系统+山东");
                        m_textThird.setText("发改系统+济南");
                        // Each case re-enables all three buttons with the plus icon before
                        // ScribeAletDialog re-marks those already subscribed for the new
                        // department.
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);

                        ScribeAletDialog("发改部", "中央", "", "", "");
                        ScribeAletDialog("发改系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("发改系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                        break;
                    case "发改系统+中央":
                        m_textFirst.setText("经信系统+中央");
                        m_textSecond.setText("经信系统+山东");
                        m_textThird.setText("经信系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);

                        ScribeAletDialog("经信部", "中央", "", "", "");
                        ScribeAletDialog("经信系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("经信系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                        break;
                    case "经信系统+中央":
                        m_textFirst.setText("财政系统+中央");
                        m_textSecond.setText("财政系统+山东");
                        m_textThird.setText("财政系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);

                        ScribeAletDialog("财政部", "中央", "", "", "");
                        ScribeAletDialog("财政系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("财政系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                        break;
                    case "财政系统+中央":
                        m_textFirst.setText("农业系统+中央");
                        m_textSecond.setText("农业系统+山东");
                        m_textThird.setText("农业系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);

                        ScribeAletDialog("农业部", "中央", "", "", "");
                        ScribeAletDialog("农业系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("农业系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                        break;
                    case "农业系统+中央":
                        m_textFirst.setText("商务系统+中央");
                        m_textSecond.setText("商务系统+山东");
                        m_textThird.setText("商务系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);

                        ScribeAletDialog("商务部", "中央", "", "", "");
                        ScribeAletDialog("商务系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("商务系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                        break;
                    // Last step of the cycle returns to the starting department; e.g. a label
                    // "商务系统+中央" becomes "科技系统+中央".
                    case "商务系统+中央":
                        m_textFirst.setText("科技系统+中央");
                        m_textSecond.setText("科技系统+山东");
                        m_textThird.setText("科技系统+济南");
                        m_imageFirst.setBackgroundResource(R.mipmap.icon_more);
                        m_imageFirst.setText("");
                        m_imageSecond.setBackgroundResource(R.mipmap.icon_more);
                        m_imageSecond.setText("");
                        m_imageThird.setBackgroundResource(R.mipmap.icon_more);
                        m_imageThird.setText("");
                        m_imageFirst.setEnabled(true);
                        m_imageSecond.setEnabled(true);
                        m_imageThird.setEnabled(true);

                        ScribeAletDialog("科技部", "中央", "", "", "");
                        ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
                        ScribeAletDialog("科技系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                        break;
                }
            }
        });
    }

    // 检查当前添加的订阅信息是否存在
    protected void CheckAndAddNewsAlert(ImsNewsAlert imsNewsAlert) {
        // Nulls are turned into "" so they compare equal to empty fields and an empty level counts
        // as "not specified".
        String szPlace = imsNewsAlert.m_strPlace == null ? "" : imsNewsAlert.m_strPlace;
        String szType = imsNewsAlert.m_strType == null ? "" : imsNewsAlert.m_strType;
        String szDepartment = imsNewsAlert.m_strDepartment == null ? "" : imsNewsAlert.m_strDepartment;
        String szProvince = imsNewsAlert.m_strProvince == null ? "" : imsNewsAlert.m_strProvince;
        String szCity = imsNewsAlert.m_strCity == null ? "" : imsNewsAlert.m_strCity;
        String szDistrict = imsNewsAlert.m_strDistrict == null ? "" : imsNewsAlert.m_strDistrict;
        //首先判断省市级别
        for (ImsNewsAlertMark item : m_application.m_IMCImpl.GetNewsAlertMark()) {
            // Place, department and type must all match before any level is compared; e.g. a
            // central alert with department "科技部" and empty type matches an existing one with the
            // same three values.
            if (item.m_imsNewsAlert.m_strPlace.equals(szPlace) && item.m_imsNewsAlert.m_strDepartment.equals(szDepartment) && item.m_imsNewsAlert.m_strType.equals(szType)) {
                // With no province the alert is central-level, so the three-field match above is
                // already a duplicate.
                if (szProvince == null || szProvince.equals("")) {
                    UNSubScribeAlertDialog();
                    return;
                } else {
                    // A province alert is a duplicate when the provinces match and no city is
                    // given; a city alert also needs the cities to match, and a district alert
                    // also needs the districts to match.
                    if (item.m_imsNewsAlert.m_strProvince.equals(szProvince)) {
                        if (szCity == null || "".equals(szCity)) {
                            UNSubScribeAlertDialog();
                            return;
                        } else {
                            if (item.m_imsNewsAlert.m_strCity.equals(szCity)) {
                                if (szDistrict == null || "".equals(szDistrict)) {
                                    UNSubScribeAlertDialog();
                                    return;
                                } else {
                                    if (item.m_imsNewsAlert.m_strDistrict.equals(szDistrict)) {
                                        UNSubScribeAlertDialog();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no existing mark matched at the level of this alert.
        AddNewsAlert(imsNewsAlert);
    }

    /**
     * 请求数据-添加新闻订阅
     */
    public void AddNewsAlert(ImsNewsAlert newsAlert) {
        // Sends the raw fields, including any nulls, using the session ID stored on MyApplication.
        String szSSID = MyApplication.m_szSessionId;
        String szType = newsAlert.m_strType;
        String szPlace = newsAlert.m_strPlace;
        String szDepartment = newsAlert.m_strDepartment;
        String szProvince = newsAlert.m_strProvince;
        String szCity = newsAlert.m_strCity;
        String szDistrict = newsAlert.m_strDistrict;
        Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().AddNewsAlert(szSSID, szType, szPlace, szDepartment, szProvince, szCity, szDistrict);
        // On success each returned alert is wrapped in a mark, appended to m_newsAlertList and the
        // list re-sorted; a failure is ignored and changes nothing.
        PolicyViewModel.AddNewsAlertHome(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNewsAlert> listTemp = jsonArray;
                List<ImsNewsAlertMark> listMarkTemp = new ArrayList<>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsAlertMark entity = new ImsNewsAlertMark();
                    entity.m_imsNewsAlert = listTemp.get(i);
                    listMarkTemp.add(entity);
                }
                m_newsAlertList.addAll(listMarkTemp);
                //排序
                ImsNewsSubscribeComparator comparator = new ImsNewsSubscribeComparator();
                // Sorting after each append keeps m_newsAlertList in ImsNewsSubscribeComparator
                // order.
                Collections.sort(m_newsAlertList, comparator);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    // 订阅已存在提示框
    public void UNSubScribeAlertDialog() {
        // Tells the user the subscription already exists; not cancelable, so only the confirm
        // button closes it, and that button does nothing else.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("已经添加了相同的订阅");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Marks one dialog row as subscribed when an existing mark matches the given department, place
     * and type; the row is picked by which levels are given: no province marks the first row, a
     * province without city the second, a province and city the third.
     */
    private void ScribeAletDialog(String szDepartment, String szPlace, String szProvince, String szCity, String szType) {
        for (ImsNewsAlertMark item : m_application.m_IMCImpl.GetNewsAlertMark()) {
            // Writes "" back into the stored marks' null place, department and type, so later
            // equals calls on these fields in CheckAndAddNewsAlert cannot hit null.
            item.m_imsNewsAlert.m_strPlace = item.m_imsNewsAlert.m_strPlace == null ? "" : item.m_imsNewsAlert.m_strPlace;
            item.m_imsNewsAlert.m_strDepartment = item.m_imsNewsAlert.m_strDepartment == null ? "" : item.m_imsNewsAlert.m_strDepartment;
            item.m_imsNewsAlert.m_strType = item.m_imsNewsAlert.m_strType == null ? "" : item.m_imsNewsAlert.m_strType;
            // For example, the call with ("科技系统", "地方", "山东省", "", "订阅省级及中央资讯") matches a mark
            // with those place, department and type values, then marks the second row once its
            // province is also "山东省".
            if (item.m_imsNewsAlert.m_strPlace.equals(szPlace) && item.m_imsNewsAlert.m_strDepartment.equals(szDepartment) && item.m_imsNewsAlert.m_strType.equals(szType)) {
                //中央级别
                if (szProvince == null || szProvince.equals("")) {
                    // The first and second row cases stop at the first match; the third row case
                    // keeps scanning, which leaves the same result because it only sets the row
                    // again.
                    m_imageFirst.setBackgroundResource(R.color.transparent);
                    m_imageFirst.setText("已订阅");
                    m_imageFirst.setEnabled(false);
                    break;
                } else if (item.m_imsNewsAlert.m_strProvince.equals(szProvince)) {
                    //判断市级别
                    if (szCity == null || "".equals(szCity)) {
                        m_imageSecond.setBackgroundResource(R.color.transparent);
                        m_imageSecond.setText("已订阅");
                        m_imageSecond.setEnabled(false);
                        break;
                    } else if (item.m_imsNewsAlert.m_strCity.equals(szCity)) {
                        m_imageThird.setBackgroundResource(R.color.transparent);
                        m_imageThird.setText("已订阅");
                        m_imageThird.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * 我的新闻提醒
     */
    public void GetMyNewsAlert() {
        // Loads the user's alerts with the session ID and appends them, wrapped as marks, to
        // m_newsAlertList without sorting.
        String szSSID = MyApplication.m_szSessionId;
        Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().FetchNewsAlert(szSSID);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ImsNewsAlert> listTemp = jsonArray;
                List<ImsNewsAlertMark> listMarkTemp = new ArrayList<>();
                for (int i = 0; i < listTemp.size(); i++) {
                    ImsNewsAlertMark entity = new ImsNewsAlertMark();
                    entity.m_imsNewsAlert = listTemp.get(i);
                    listMarkTemp.add(entity);
                }
                m_newsAlertList.addAll(listMarkTemp);
                // Re-marks the three rows for the starting department only after the first-boot
                // delay has raised m_bShowDialog; the marks are read from the application's list,
                // not from m_newsAlertList directly.
                if (m_bShowDialog) {
                    ScribeAletDialog("科技部", "中央", "", "", "");
                    ScribeAletDialog("科技系统", "地方", "山东省", "", "订阅省级及中央资讯");
                    ScribeAletDialog("科技系统", "地方", "山东省", "济南市", "订阅市级及省级、中央资讯");
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Serves the fragment instances stored in m_listFragment; the count always equals the number
     * of fragments added in initViews.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    /**
     * Only page selection matters here; scroll callbacks are left empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the header highlight in step with swipes as well as header clicks.
            setPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Clears all three headers first, then highlights the one at position; a position outside 0 to
     * 2 leaves every header unselected.
     */
    private void setPageSelected(int position) {
        m_textDeclare.setSelected(false);
        m_textDeclare.setTextColor(getResources().getColor(R.color.tvc3));
        m_lineDeclare.setVisibility(View.INVISIBLE);
        m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textPolicy.setSelected(false);
        m_textPolicy.setTextColor(getResources().getColor(R.color.tvc3));
        m_linePolicy.setVisibility(View.INVISIBLE);
        m_linePolicy.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textInterpretation.setSelected(false);
        m_textInterpretation.setTextColor(getResources().getColor(R.color.tvc3));
        m_lineInterpretation.setVisibility(View.INVISIBLE);
        m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        // 选中的状态
        if (0 == position) {
            // The selected header gets the blue text and a visible underline; unselected
            // underlines keep the blue colour but stay invisible.
            m_textDeclare.setSelected(true);
            m_textDeclare.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineDeclare.setVisibility(View.VISIBLE);
            m_lineDeclare.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        } else if (1 == position) {
            m_textPolicy.setSelected(true);
            m_textPolicy.setTextColor(getResources().getColor(R.color.blue_bg));
            m_linePolicy.setVisibility(View.VISIBLE);
            m_linePolicy.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        }else if (2 == position){
            m_textInterpretation.setSelected(true);
            m_textInterpretation.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineInterpretation.setVisibility(View.VISIBLE);
            m_lineInterpretation.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        }
    }
}
