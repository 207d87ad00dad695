/*
 * Shows a startup-services screen: a header with a search box, a grid of categories and a bar of
 * filter labels, above a pull-to-refresh list of results for the chosen category. Each filter
 * popup writes its choice to SetMgr preferences, and the fetch method for the current category
 * reads those same keys back to build its paged request, so popups and fetchers share state only
 * through stored strings. Changing the category or a filter calls setRefresh, which resets the
 * offset and dispatches on m_kind0. The shared m_listArea holds whatever entity type that category
 * returns, and row clicks dispatch on that type. onDestroy wipes the filter keys so the next visit
 * starts unfiltered.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.homePage.meeting.MeetingDetailActivity;
import cn.galvorix.activity.homePage.meeting.MeetingSignUpActivity;
import cn.galvorix.activity.homePage.org.OrgActivity;
import cn.galvorix.activity.homePage.policy.NewsViewActivity;
import cn.galvorix.activity.homePage.server.MyServerSendMsgListActivity;
import cn.galvorix.activity.homePage.server.ServerMapActivity;
import cn.galvorix.activity.homePage.server.ServerOrgActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.myentrepreneurship.MyEntrepreneurshipCollectActivity;
import cn.galvorix.adapter.EntrepreneurAreaListAdapter;
import cn.galvorix.adapter.EntrepreneurListAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.EntrepreneurHeaderEntity;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
import cn.galvorix.model.EntrepreneurMoocsListEntity;
import cn.galvorix.model.EntrepreneurTypeListEntity;
import cn.galvorix.model.ImsMeeting;
import cn.galvorix.model.ImsMeetingTicket;
import cn.galvorix.model.ImsNews;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.popupwindow.PopupWindowEntrepreneurArea;
import cn.galvorix.popupwindow.PopupWindowEntrepreneurPolicyArea;
import cn.galvorix.popupwindow.PopupWindowEntrepreneurServerType;
import cn.galvorix.popupwindow.PopupWindowEntrepreneurTwoType;
import cn.galvorix.popupwindow.PopupWindowEntrepreneurType;
import cn.galvorix.popupwindow.PopupWindowSystem;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.EventBusKey;
import cn.galvorix.utils.JsonUtil;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListViewViewpaper;
import cn.galvorix.viewModel.MeetingViewModel;
import cn.galvorix.viewModel.PolicyViewModel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 创业通
 */
public class EntrepreneurShipNewActivity extends BaseActivity {
    /**
     * Name of the current category. It is matched against m_szKind and used by FetchEntrepreneur
     * to choose the request, and an empty value is treated like the space category. Because it is
     * static, every instance shares it and it keeps its value after this activity is destroyed.
     */
    public static String m_kind0 = ""; // 分类
    /**
     * Comma-separated filter labels of the grid entry selected last, copied from
     * EntrepreneurHeaderEntity.m_KindType. ShowType splits it into one clickable label per entry
     * in the filter bar.
     */
    protected static String m_KindType = ""; // 分类类型

    /**
     * Header inflated by createView that holds the search box, category grid and filter bar. It is
     * added as the list's header view, which shifts every result row's adapter position up by one.
     */
    private View m_Header;
    private PullRefreshListViewViewpaper m_listview;
    /**
     * Adapter for the category grid, fed by m_lists. Its changeState call marks the tapped entry
     * as selected.
     */
    private EntrepreneurListAdapter m_adapter;
    /**
     * Adapter for the result rows in m_listArea. It also receives the shared listener, through
     * which it reports favourite, share, chat and sign-up taps.
     */
    private EntrepreneurAreaListAdapter m_adapterArea;
    /**
     * Container for the filter labels. ShowType fills it, and every category switch empties it
     * first so that labels from the previous category do not remain.
     */
    private LinearLayout m_layoutKindType;
    private ImageView m_imageTop;
    /**
     * The map button is hidden in initViews. The new-message button appears with an animated
     * background when a server-message event arrives.
     */
    private ImageView m_imageMap, m_imageNewMsg;
    protected ImageView m_imageSend;
    private MyGridView m_gridview;

    /**
     * Grid entries built in initVariables in m_szEntrpreneurKind order. Their indexes are grid
     * positions, which differ from the m_szKind indexes used by the filter code.
     */
    private List<EntrepreneurHeaderEntity> m_lists;
    /**
     * Results for the current category. Depending on the category it holds space, financing,
     * investor, course, event, news or service-organization entities, and it is cleared when a
     * refresh response arrives.
     */
    private List<Object> m_listArea;// 列表
    private TextView m_textSearch;
    /**
     * 分页下标
     */
    private int m_index = 0;
    /**
     * When true, the next successful response replaces the list instead of being appended.
     * setRefresh sets it, onLoad clears it, and most success handlers clear it after replacing the
     * list.
     */
    private boolean m_isRefresh = true;
    // 是否附近单选框
    private boolean m_bIsNear = true;

    /**
     * 面板的分类
     */
    private String m_kind1 = "";

    /**
     * Scratch code and label taken from one code,label pair while FetchKindType walks a table.
     * Each loop pass overwrites them.
     */
    private String m_szCodeId = "", m_szPprt = "";

    // 定义省市区
    private String m_szProvince = "", m_szCity = "", m_szDistrict = "",
            m_szPlace = "";

    // 政策部门
    private String m_szDepartment = "";

    private MyApplication m_application;
    /**
     * The "type" intent extra. When it is non-empty it preselects a category instead of the
     * default space entry, both in createView and in the grid's selection rule.
     */
    private String m_szType;
    /**
     * Suppresses the progress dialog for the first setRefresh only, so the initial load shows just
     * the list, while later refreshes show a dialog.
     */
    private boolean m_isFirst = true;

    /**
     * This order defines the type index passed to ShowType, addView, typeClick and FetchKindType:
     * 0 spaces, 1 financing projects, 2 investors, 3 courses, 4 events, 5 policies, 6 service
     * organizations, 7 government affairs.
     */
    private String[] m_szKind = new String[]{"空间", "融资项目", "投资机构(人)",
            "慕课", "活动", "政策", "服务机构", "政务"};

    /**
     * Grid display order, which differs from m_szKind. A grid click therefore looks the chosen
     * name up in m_szKind to get the type index the filter code expects.
     */
    private String[] m_szEntrpreneurKind = new String[]{"空间", "政务", "慕课",
            "融资项目", "投资机构(人)", "活动", "政策", "服务机构",};

    /**
     * Filter labels for each entry of m_szEntrpreneurKind, at the same index. An empty string
     * means the category shows no filter bar, as for government affairs and investors. Spaces get
     * five labels and events four, including the nearby toggle.
     */
    private String[] m_szEntrpreneurKindType = new String[]{"分类,地域,规模,基础服务类型,增值服务类型", "",
            "分类,费用", "项目领域,融资阶段,地域", "", "分类,时段,价格,附近",
            "政策分类,地域,系统", "分类,地域"};

    /**
     * Code,label pairs for the space filter types. The code is sent to FetchEntrepreneurKindType
     * and, with "new" appended, is the cache key checked by FetchKindType.
     */
    private String[] m_szAreaKindtype = new String[]{
            "CB,空间类型",
            "CC,空间基础服务类型",
            "CD,空间增值服务类型",
            "CE,空间尺寸"};

    /**
     * Code,label pairs for the financing-project filters, walked by FetchKindType for type index
     * 1.
     */
    private String[] m_szFinanceKindtype = new String[]{
            "XMFinanceStep,融资阶段",
            "XMIndustry,项目领域"};

    /**
     * Code,label pairs for the course filters, walked by FetchKindType for type index 3.
     */
    private String[] m_szMoocsKindtype = new String[]{
            "ZXKC,幕课类型",
            "CG,幕课付费类型"};

    /**
     * Prepares the state that createView reads. createView dereferences m_lists and checks
     * m_szType, so this has to run before initViews builds the header.
     */
    @Override
    protected void initVariables() {
        // Restores the nearby flag persisted by the toggle. onDestroy resets it to false, so it
        // survives only while a visit lasts.
        m_bIsNear = SetMgr.GetBoolean("EntrepreneurIsNear", false);
        m_application = (MyApplication) getApplication();
        m_szType = getIntent().getStringExtra("type");

        m_lists = new ArrayList<EntrepreneurHeaderEntity>();
        m_listArea = new ArrayList<Object>();
        EntrepreneurHeaderEntity entityTemp;
        // The two grid arrays are parallel and both have 8 entries, so index i pairs each category
        // name with its filter labels.
        for (int i = 0; i < m_szEntrpreneurKind.length; i++) {
            entityTemp = new EntrepreneurHeaderEntity();
            entityTemp.m_szTypeName = m_szEntrpreneurKind[i];
            entityTemp.m_KindType = m_szEntrpreneurKindType[i];
            m_lists.add(entityTemp);
        }
    }

    /**
     * Shows a one-item overflow menu for the favourites list. The item's click handler dispatches
     * on the item name, not the position, so new entries need a matching case.
     */
    @Override
    public void action_Right1Image(View v) {
        final List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_save;
        model.m_szName = "我的收藏";
        list.add(model);
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String m_szName = list.get(position).m_szName;
                switch (m_szName) {
                    case "我的收藏":
                        // A user who is not logged in goes to the login screen, and the return
                        // keeps the favourites screen from opening behind it.
                        if (!((MyApplication) getApplication()).IsLogin()) {
                            jumpActivity(new Intent(EntrepreneurShipNewActivity.this,
                                    LoginActvity.class));
                            return;
                        }
                        // 我的收藏
                        Intent intent = new Intent(
                                EntrepreneurShipNewActivity.this,
                                MyEntrepreneurshipCollectActivity.class);
                        jumpActivity(intent);
                        break;
                    default:
                        break;
                }
            }

        });
    }


    /**
     * Wires up all views and listeners. It relies on createView, called here, to set m_textSearch,
     * m_gridview and m_layoutKindType before their listeners are attached further down.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("创业通");
        setShowRight1Image(true);
        // 上去
        m_imageTop = (ImageView) findViewById(R.id.image_top);
        m_imageSend = (ImageView) getViewById(R.id.image_send);
        m_imageMap = (ImageView) getViewById(R.id.image_map);
        m_imageNewMsg = (ImageView) findViewById(R.id.image_new_msg);
        // The map button starts hidden. Its click listener below stays attached but cannot be
        // tapped while the view is GONE.
        m_imageMap.setVisibility(View.GONE);

        m_listview = (PullRefreshListViewViewpaper) getViewById(R.id.list_view);
        // Has to come before the type-extra branch, because that branch empties and refills
        // m_layoutKindType, which createView creates.
        m_Header = createView();
        m_listview.addHeaderView(m_Header);
        if (StringUtils.isEmpty(m_szType)) {
            m_kind0 = "";
        } else {
            m_kind0 = m_szType;
            // With a type extra, the bar createView built is thrown away and rebuilt for the
            // requested category's index in m_szKind. If the extra matches no name the index stays
            // 0. m_KindType is still the one createView took from grid entry 3.
            m_layoutKindType.removeAllViews();
            int position = 0;
            // Keeps the last matching index. The names in m_szKind are distinct, so at most one
            // entry matches.
            for (int i = 0; i < m_szKind.length; i++) {
                if (m_kind0.equals(m_szKind[i])) {
                    position = i;
                }
            }
            ShowType(position);
            FetchKindType(position);
        }
        m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // getScrollY estimates the list's pixel offset from the first visible row. See
                // that method for the calculation.
                int scrollY = getScrollY(view);
                // Visibility is updated only when the offset has changed since the previous
                // callback, so repeated onScroll calls at the same position change nothing.
                if (m_oldScrollY == scrollY) {
                    m_oldScrollY = scrollY;
                } else {
                    m_oldScrollY = scrollY;
                    // The back-to-top button appears past one and a half window heights. For a
                    // 1920-pixel window it shows once the estimated offset exceeds 2880.
                    if (scrollY > CMTool.getWindowsHeight(EntrepreneurShipNewActivity.this) * 1.5) {
                        m_imageTop.setVisibility(View.VISIBLE);
                    } else {
                        m_imageTop.setVisibility(View.GONE);
                    }
                }
            }
        });
        m_textSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntrepreneurShipNewActivity.this, SearchActivity.class);
                // SearchActivity receives type 11 in its "type" extra, and the screen slides in
                // from the bottom.
                intent.putExtra("type", 11);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });
        m_adapter = new EntrepreneurListAdapter(this, m_lists, R.layout.list_item_entre_grid);
        m_gridview.setAdapter(m_adapter);
        m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Without a type extra, entry 0 is the preselected one. Tapping it again leaves it
                // selected. Tapping entry 1 (government affairs, which navigates away) leaves the
                // selection as it is. Any other tap clears entry 0's flag and then lets
                // changeState mark the tapped entry.
                if (StringUtils.isEmpty(m_szType)) {
                    switch (position) {
                        case 0:
                            if (!m_lists.get(0).m_szIsSelect) {
                                m_adapter.changeState(m_lists.get(position));
                            }
                            break;
                        case 1:
                            break;
                        default:
                            m_lists.get(0).m_szIsSelect = false;
                            m_adapter.changeState(m_lists.get(position));
                            break;
                    }
                } else {
                    // With a type extra the same rule applies, but to entry 3, the entry
                    // createView preselected in that case.
                    switch (position) {
                        case 3:
                            if (!m_lists.get(3).m_szIsSelect) {
                                m_adapter.changeState(m_lists.get(position));
                            }
                            break;

                        case 1:
                            break;
                        default:
                            m_lists.get(3).m_szIsSelect = false;
                            m_adapter.changeState(m_lists.get(position));
                            break;
                    }
                }
                // The tapped entry's name and filter labels, with empty strings standing in for
                // missing values. m_KindType is updated before ShowType runs so the new bar uses
                // the new labels.
                String kindName = StringUtils.isEmpty(m_lists.get(position).m_szTypeName) ? "" : m_lists
                        .get(position).m_szTypeName;
                m_KindType = StringUtils.isEmpty(m_lists.get(position).m_KindType) ? "" : m_lists
                        .get(position).m_KindType;
                // Government affairs opens OrgActivity only for a logged-in government user.
                // Anyone else gets a toast or the login screen, and the current list and filters
                // stay as they are.
                if (kindName.equals("政务")) {
                    if (m_application.IsLogin()) {
                        if (m_application.m_bIsGov) {
                            jumpActivity(new Intent(EntrepreneurShipNewActivity.this,
                                    OrgActivity.class));
                        } else {
                            toast("您好！该权限只针对政府用户开放");
                        }
                    } else {
                        jumpActivity(new Intent(EntrepreneurShipNewActivity.this,
                                LoginActvity.class));
                    }
                } else {
                    // Any other entry becomes the current category. position is reassigned from
                    // the grid index to the m_szKind index. For example, grid entry 2 (courses)
                    // becomes index 3, so addView and typeClick use the course keys and
                    // FetchKindType fetches the course type codes.
                    m_kind0 = kindName;
                    m_layoutKindType.removeAllViews();
                    for (int i = 0; i < m_szKind.length; i++) {
                        if (m_kind0.equals(m_szKind[i])) {
                            position = i;
                        }
                    }
                    ShowType(position);
                    FetchKindType(position);
                    // Reloads the list for the new category from offset 0, using whatever filters
                    // are still stored for it.
                    setRefresh();
                }
            }

        });

        // The row adapter receives the shared listener and the value m_kind0 has at construction.
        m_adapterArea = new EntrepreneurAreaListAdapter(this, m_listArea,
                R.layout.list_item_enter_like, listener, m_kind0);
        m_listview.setAdapter(m_adapterArea);
        // Pull-down calls setRefresh, which replaces the list. Pull-up keeps m_index and appends
        // the next page of the same category.
        m_listview.setOnPullListener(new PullRefreshListViewViewpaper.OnPullListener() {

            @Override
            public void onRefresh() {
                setRefresh();
            }

            @Override
            public void onLoad() {
                m_isRefresh = false;
                FetchEntrepreneur(m_kind0);
            }
        });
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The header view occupies list position 0, so the row's index in m_listArea is
                // one less than the reported position.
                Object object = m_listArea.get(position - 1);
                // Compares exact classes with getClass().equals, not instanceof, so a subclass of
                // any of these entities matches no branch and the tap does nothing.
                if (object.getClass().equals(EntrepreneurAreaListEntity.class)) {
                    EntrepreneurAreaListEntity model = (EntrepreneurAreaListEntity) object;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                            SpaceActivity.class);
                    intent.putExtra("spaceid", model.m_szSpaceId);
                    jumpActivity(intent);
                } else if (object.getClass().equals(
                        EntrepreneurFinanceListEntity.class)) {
                    EntrepreneurFinanceListEntity model = (EntrepreneurFinanceListEntity) object;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                            FinancingActivity.class);
                    intent.putExtra("id", model.base_Id);
                    jumpActivity(intent);
                } else if (object.getClass().equals(
                        EntrepreneurInvestOrgListEntity.class)) {
                    EntrepreneurInvestOrgListEntity model = (EntrepreneurInvestOrgListEntity) object;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                            InvestOrgActivity.class);
                    intent.putExtra("id", model.baseId);
                    jumpActivity(intent);
                } else if (object.getClass().equals(
                        EntrepreneurMoocsListEntity.class)) {
                    EntrepreneurMoocsListEntity model = (EntrepreneurMoocsListEntity) object;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, MoocActivity.class);
                    intent.putExtra("id", model.base_Id);
                    jumpActivity(intent);
                } else if (object.getClass().equals(ImsMeeting.class)) {
                    // 活动
                    ImsMeeting model = (ImsMeeting) object;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("meetingid", model.m_ulMeetingID);
                    intent.putExtra("meetingbaseid", model.base_Id);
                    jumpActivity(intent);
                } else if (object.getClass().equals(ImsNews.class)) {
                    ImsNews model = (ImsNews) object;
                    // The policy detail screen gets the filter values read back from the stored
                    // keys rather than the ones the last fetch left in the fields.
                    String policyType = SetMgr.GetString("policyType", "");
                    String policyArea = SetMgr.GetString("entrePolicyArea", "");
                    String Department = SetMgr.GetString("policySystem", "");
                    if (!StringUtils.isEmpty(policyArea)) {
                        // entrePolicyArea is stored as "dept -prov -city -dist -place -". The
                        // space before every dash keeps each field non-empty, so split's removal
                        // of trailing empty strings cannot drop index 4. For example, "a -b -c -d
                        // -e -" splits into "a ", "b ", "c ", "d ", "e ", and index 0 (the
                        // department) is skipped here.
                        String[] area = policyArea.split("-");
                        m_szProvince = area[1].trim();
                        m_szCity = area[2].trim();
                        m_szDistrict = area[3].trim();
                        m_szPlace = area[4].trim();
                    } else {
                        m_szProvince = "";
                        m_szCity = "";
                        m_szDistrict = "";
                        m_szPlace = "";
                    }
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                            NewsViewActivity.class);
                    intent.putExtra("newsid", model.m_szNewsID);
                    intent.putExtra("type", policyType);
                    intent.putExtra("place", m_szPlace);
                    intent.putExtra("department", Department);
                    intent.putExtra("province", m_szProvince);
                    intent.putExtra("city", m_szCity);
                    intent.putExtra("isCollection", model.m_ulIsCollection);
                    jumpActivity(intent);
                }else if(object.getClass().equals(ServerOrgEntity.class)){
                    ServerOrgEntity model = (ServerOrgEntity) object;
                    Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                            ServerOrgActivity.class);
                    intent.putExtra("orgname", model.base_Name);
                    intent.putExtra("uid", model.base_Id+"");
                    // ServerOrgActivity receives the id as a string and a boolean that is true
                    // only when m_nIsCollection equals "1".
                    intent.putExtra("isCollect","1".equals(model.m_nIsCollection));
                    jumpActivity(intent);
                }


            }

        });

        m_imageTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the inner list back to its first row, the header. The scroll listener then
                // hides this button, since the offset drops below the threshold.
                m_listview.getListView().setSelection(0);
            }
        });

        m_imageMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                        ServerMapActivity.class);
                // Opens the map screen for a result, with request code 1000 and a slide-in from
                // the right.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        m_imageNewMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EntrepreneurShipNewActivity.this,
                        MyServerSendMsgListActivity.class);
                jumpActivity(intent);
                // The button's background is cast to AnimationDrawable, the animation started by
                // onEventMainThread is stopped, and the button is hidden until the next
                // server-message event.
                AnimationDrawable animationDrawable = (AnimationDrawable) m_imageNewMsg
                        .getBackground();
                animationDrawable.stop();
                m_imageNewMsg.setVisibility(View.GONE);
            }

        });


    }

    /**
     * 分类
     */
    private void ShowType(int position) {
        // Builds one label per comma-separated entry of m_KindType. Each view is tagged with its
        // column index, which typeClick reads back, and the last label hides its divider. An empty
        // m_KindType builds nothing. For example, "分类,费用" gives two labels tagged 0 and 1, and the
        // second has no divider.
        String[] kindType;
        if (!StringUtils.isEmpty(m_KindType)) {
            kindType = m_KindType.split(",");
            View view;
            for (int i = 0; i < kindType.length; i++) {
                if (i == kindType.length - 1) {
                    view = addView(i, kindType[i], position, true);
                } else {
                    view = addView(i, kindType[i], position, false);
                }
                view.setTag(i);
                m_layoutKindType.addView(view);
            }
        }
    }

    private View addView(int kindid, String s, int typeid, boolean isLast) {
        // Labels of two characters or fewer are padded with one full-width space on each side, so
        // a two-character label becomes four characters. The same padding is applied to stored
        // selections below and in the popup handlers.
        final String type = s.length() <= 2 ? "　" + s + "　" : s;
        final int typeId = typeid;
        boolean isNear;
        final View view = LayoutInflater.from(this).inflate(
                R.layout.item_entrepreneur_kindtype, null);
        final TextView typeText = (TextView) view.findViewById(R.id.text_type);
        TextView line = (TextView) view.findViewById(R.id.line);

        if (type.equals("附近")) {
            typeText.setCompoundDrawables(null, null, null, null);
        }
        // Chooses the stored selection text for this column and type index, so a rebuilt bar shows
        // the choices made earlier in the visit. For example, column 1 of policies (type index 5)
        // shows policyPlace if it is set and policyAreaText otherwise. The result goes into the
        // shared m_kind1 field.
        switch (kindid) {
            case 0:
                if (typeid == 0) {
                    // 空间类型
                    m_kind1 = SetMgr.GetString("spaceType", "");
                } else if (typeid == 1) {
                    // 项目领域
                    m_kind1 = SetMgr.GetString("projectArea", "");
                } else if (typeid == 3) {
                    // 幕课类型
                    m_kind1 = SetMgr.GetString("moocType", "");
                } else if (typeid == 4) {
                    // 活动类型
                    m_kind1 = SetMgr.GetString("meetingType", "");
                } else if (typeid == 5) {
                    m_kind1 = SetMgr.GetString("policyType", "");
                }else if(typeid==6){
                    m_kind1 = SetMgr.GetString("entrepreneurServerType", "");
                }
                break;
            case 1:
                if (typeid == 0) {
                    // 空间地域
                    m_kind1 = SetMgr.GetString("spaceAreaText", "");
                } else if (typeid == 1) {
                    // 项目阶段
                    m_kind1 = SetMgr.GetString("projectPeriod", "");
                } else if (typeid == 3) {
                    // 幕课价格
                    m_kind1 = SetMgr.GetString("moocPrice", "");
                } else if (typeid == 4) {
                    // 活动时段
                    m_kind1 = SetMgr.GetString("meetingTimer", "");
                } else if (typeid == 5) {
                    String place = SetMgr.GetString("policyPlace", "");
                    if (StringUtils.isEmpty(place)) {
                        m_kind1 = SetMgr.GetString("policyAreaText", "");
                    } else {
                        m_kind1 = place;
                    }
                }else if(typeid ==6){
                    m_kind1 = SetMgr.GetString("serviceOrgAreaText", "");
                }
                break;
            case 2:
                if (typeid == 0) {
                    // 空间尺寸
                    m_kind1 = SetMgr.GetString("spaceSize", "");
                } else if (typeid == 1) {
                    // 融资地域
                    m_kind1 = SetMgr.GetString("financeAreaText", "");
                } else if (typeid == 4) {
                    // 活动价格
                    m_kind1 = SetMgr.GetString("meetingPrice", "");
                } else if (typeid == 5) {
                    // 政策系统
                    m_kind1 = SetMgr.GetString("policySystem", "");
                }
                break;
            case 3:
                if (typeid == 0) {
                    // 基础服务类型
                    m_kind1 = SetMgr.GetString("baseServiceType", "");
                } else if (typeid == 4) {
                    // 是否附近
                    m_kind1 = "1";
                    isNear = SetMgr.GetBoolean("EntrepreneurIsNear", false);
                    if (isNear) {
                        typeText.setTextColor(Color.RED);
                    } else {
                        typeText.setTextColor(getResources().getColor(R.color.tvc6));
                    }
                }
                break;
            case 4:
                if (typeid == 0) {
                    // 增值服务类型
                    m_kind1 = SetMgr.GetString("addServiceType", "");
                }
                break;
            default:
                break;
        }
        // An empty selection or the nearby marker "1" shows the default label. Otherwise the
        // stored selection is shown, padded when it has two characters or fewer.
        if (StringUtils.isEmpty(m_kind1) || m_kind1.equals("1")) {
            typeText.setText(type);
        } else {
            if (m_kind1.length() <= 2) {
                m_kind1 = "　" + m_kind1 + "　";
            }
            typeText.setText(m_kind1);
        }
        if (isLast) {
            line.setVisibility(View.GONE);
        }
        // Keeps the policy system label, column 2 of type index 5, so the policy area popup can
        // reset its text when a place choice clears the system filter.
        if (kindid == 2 && typeId == 5) {
            m_sysText = typeText;
        }
        // The click passes the padded default label and the type index. typeClick reads the column
        // from the view tag set in ShowType.
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeClick(type, typeId, view, typeText);
            }
        });
        return view;
    }


    /**
     * Label of the policy system column, captured by addView. The policy area handler resets its
     * text, so it has to be set before that popup is used, which happens whenever the policy bar
     * has been built.
     */
    private TextView m_sysText;

    /**
     * 分类类型点击事件
     *
     * @param type
     * @param typeid
     * @param v
     */
    @SuppressWarnings("deprecation")
    private void typeClick(String type, final int typeid, View v,
                           final TextView textView) {
        // Opens the popup for the tapped filter column and category. Each branch pairs a popup
        // with SetMgr keys: a text key that addView shows, an Id key where the request needs an
        // identifier, and a setRefresh call so the list reloads with the new choice.
        PopupWindow popup_windows;
        // The column index comes from the tag ShowType set, so v has to be a view built by
        // ShowType. Unboxing the tag to int would fail on a view without one.
        int position = (Integer) v.getTag();
        switch (position) {
            case 0:
                if (typeid == 0) {
                    // 空间类型
                    m_kind1 = SetMgr.GetString("spaceTypeId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "CB", "空间类型") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            // 空间类型
                            super.SelectType(szType, szID);
                            // The "全部" choice clears both keys and restores the default label. Any
                            // other choice stores the unpadded text, pads it only for display, and
                            // stores the id that FetchEntrepreneurAreaList sends.
                            if (szType.equals("全部")) {
                                textView.setText("　分类　");
                                SetMgr.PutString("spaceType", "");
                                SetMgr.PutString("spaceTypeId", "");
                            } else {
                                SetMgr.PutString("spaceType", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("spaceTypeId", szID);
                            }
                            // Re-runs the current category's fetch from offset 0 with the newly
                            // stored filter.
                            setRefresh();
                        }
                    };
                    // Gives the popup a transparent background, then CMTool.showPopupdown shows it
                    // anchored to the tapped label.
                    popup_windows.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                } else if (typeid == 1) {
                    // 项目领域
                    m_kind1 = SetMgr.GetString("projectAreaId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "XMIndustry",
                            "项目领域") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            // 项目领域
                            super.SelectType(szType, szID);
                            if (szType.equals("全部")) {
                                textView.setText("项目领域");
                                SetMgr.PutString("projectArea", "");
                                SetMgr.PutString("projectAreaId", "");
                            } else {
                                SetMgr.PutString("projectArea", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("projectAreaId", szID);
                            }
                            setRefresh();
                        }
                    };
                    popup_windows.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                } else if (typeid == 3) {
                    // 幕课分类
                    m_kind1 = SetMgr.GetString("moocTypeId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "ZXKC", "幕课类型") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            // 幕课分类
                            super.SelectType(szType, szID);
                            if (szType.equals("全部")) {
                                textView.setText("　分类　");
                                SetMgr.PutString("moocType", "");
                                SetMgr.PutString("moocTypeId", "");
                            } else {
                                SetMgr.PutString("moocType", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("moocTypeId", szID);
                            }
                            setRefresh();
                        }

                    };
                    popup_windows.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                } else if (typeid == 4) {
                    // Two-value popups carry no id. The chosen text itself is stored and sent by
                    // FetchMeetingList as the event type.
                    m_kind1 = SetMgr.GetString("meetingType", "");
                    // 活动分类
                    PopupWindowEntrepreneurTwoType m_popupWindowMeetingType = new PopupWindowEntrepreneurTwoType(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), "活动分类",
                            m_kind1) {
                        @Override
                        public void SelectType(String szType, String string) {
                            // Treats "全部" or an empty choice as clearing the filter. Here
                            // super.SelectType runs after the refresh, whereas the id-based popups
                            // call it first.
                            if ("全部".equals(szType) || szType == "") {
                                SetMgr.PutString("meetingType", "");
                                textView.setText("　分类　");
                            } else {
                                SetMgr.PutString("meetingType", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                            }
                            setRefresh();
                            super.SelectType(szType, string);
                        }
                    };
                    m_popupWindowMeetingType
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    m_popupWindowMeetingType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(m_popupWindowMeetingType, v);
                } else if (typeid == 5) {
                    // 政策分类
                    m_kind1 = SetMgr.GetString("policyType", "");
                    PopupWindowEntrepreneurTwoType m_popupWindowMeetingType = new PopupWindowEntrepreneurTwoType(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(),
                            "政策分类", m_kind1) {
                        @Override
                        public void SelectType(String szType, String string) {
                            if ("全部".equals(szType) || szType == "") {
                                SetMgr.PutString("policyType", "");
                                textView.setText("政策分类");
                            } else {
                                SetMgr.PutString("policyType", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                            }
                            setRefresh();
                            super.SelectType(szType, string);
                        }
                    };
                    m_popupWindowMeetingType
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    m_popupWindowMeetingType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(m_popupWindowMeetingType, v);
                }else if (typeid == 6) {
                    // 服务类型
                    m_kind1 = SetMgr.GetString("entrepreneurServerTypekind", "");
                    // 服务机构
                    PopupWindowEntrepreneurServerType popupWindowServerType = new PopupWindowEntrepreneurServerType(EntrepreneurShipNewActivity.this, v, v.getWidth(),
                            listener, m_kind1) {

                        @Override
                        public void SelectType(String szType, String kind1) {
                            if (szType.equals("全部") || StringUtils.isEmpty(szType)) {
                                SetMgr.PutString("entrepreneurServerType", "");
                                SetMgr.PutString("entrepreneurServerTypekind", "");
                                textView.setText("　分类　");
                            } else {
                                SetMgr.PutString("entrepreneurServerType", szType);
                                SetMgr.PutString("entrepreneurServerTypekind", kind1);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                            }

                            setRefresh();
                            super.SelectType(szType, kind1);
                        }
                    };
                    popupWindowServerType.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                    popupWindowServerType.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                    CMTool.showPopupdown(popupWindowServerType, v);
                }
                break;
            case 1:
                if (typeid == 0) {
                    // 空间地域
                    PopupWindowEntrepreneurArea m_popupWindowArea = new PopupWindowEntrepreneurArea(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), null, "spaceArea", true) {

                        @Override
                        public void SelectType(String szType, String szDepartment,
                                               String szPlace, String szProvince, String szCity,
                                               String szDistrinct) {

                            // The area popup reports province, city and district. "全部" at one
                            // level clears that level and every level below it. For example,
                            // province P with city "全部" leaves city and district empty, shows P,
                            // and stores "P - - -" under spaceArea.
                            m_szProvince = szProvince;
                            m_szCity = szCity;
                            m_szDistrict = szDistrinct;
                            if (("全部").equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                                textView.setText("　地域　");
                                SetMgr.PutString("spaceAreaText", "");
                                SetMgr.PutString("spaceArea", "");
                            }
                            if (("全部").equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }
                            if (("全部").equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }
                            // Each deeper level overwrites the label and spaceAreaText, so the
                            // deepest chosen level is what shows. Province and city are stored
                            // before padding, while the district is padded first and stored
                            // padded.
                            if (!StringUtils.isEmpty(m_szProvince) && !("全部").equals(m_szProvince)) {
                                SetMgr.PutString("spaceAreaText", m_szProvince);
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                textView.setText(m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !("全部").equals(m_szCity)) {
                                SetMgr.PutString("spaceAreaText", m_szCity);
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                textView.setText(m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !("全部").equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                SetMgr.PutString("spaceAreaText", m_szDistrict);
                                textView.setText(m_szDistrict);
                            }
                            // Combined value with " -" separators that FetchEntrepreneurAreaList
                            // splits on "-". The fields hold the padded forms when a name has two
                            // characters or fewer.
                            SetMgr.PutString("spaceArea", m_szProvince + " -"
                                    + m_szCity + " -" + m_szDistrict + " -");
                            setRefresh();
                            super.SelectType(szType, szDepartment, szPlace,
                                    szProvince, szCity, szDistrinct);
                        }
                    };
                    m_popupWindowArea.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    m_popupWindowArea
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                    CMTool.showPopupdown(m_popupWindowArea, v);
                } else if (typeid == 1) {
                    // 项目阶段
                    m_kind1 = SetMgr.GetString("projectPeriodId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "XMFinanceStep",
                            "融资阶段") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            // 项目阶段
                            super.SelectType(szType, szID);
                            if (szType.equals("全部")) {
                                textView.setText("融资阶段");
                                SetMgr.PutString("projectPeriod", "");
                                SetMgr.PutString("projectPeriodId", "");
                            } else {
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("projectPeriod", szType);
                                SetMgr.PutString("projectPeriodId", szID);
                            }
                            setRefresh();
                        }
                    };
                    popup_windows.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                } else if (typeid == 3) {
                    // 幕课价格
                    m_kind1 = SetMgr.GetString("moocPrice", "");
                    PopupWindowEntrepreneurTwoType popupWindowEntrepreneurPrice = new PopupWindowEntrepreneurTwoType(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), "幕课价格",
                            m_kind1) {
                        @Override
                        public void SelectType(String szType, String szID) {
                            super.SelectType(szType, szID);
                            if (szType.equals("全部") || szType == "") {
                                SetMgr.PutString("moocPrice", "");
                                textView.setText("　费用　");
                            } else {
                                SetMgr.PutString("moocPrice", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                            }
                            setRefresh();
                        }
                    };
                    popupWindowEntrepreneurPrice
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    popupWindowEntrepreneurPrice.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popupWindowEntrepreneurPrice, v);
                } else if (typeid == 4) {
                    // For the event time range the label shows the popup's second value, while the
                    // first value is what gets stored and sent in the request.
                    m_kind1 = SetMgr.GetString("meetingTimer", "");
                    // 活动时段
                    PopupWindowEntrepreneurTwoType m_popupWindowMeetingType = new PopupWindowEntrepreneurTwoType(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), "活动时段",
                            m_kind1) {
                        @Override
                        public void SelectType(String szType, String string) {
                            if ("全部".equals(szType) || szType == "") {
                                SetMgr.PutString("meetingTimer", "");
                                textView.setText("　时段　");
                            } else {
                                if (string.length() <= 2) {
                                    string = "　" + string + "　";
                                }
                                SetMgr.PutString("meetingTimer", szType);
                                textView.setText(string);
                            }
                            setRefresh();
                            super.SelectType(szType, string);
                        }
                    };
                    m_popupWindowMeetingType
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    m_popupWindowMeetingType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(m_popupWindowMeetingType, v);
                } else if (typeid == 5) {
                    // 政策地域
                    PopupWindowEntrepreneurPolicyArea m_popupWindowPolicyArea = new PopupWindowEntrepreneurPolicyArea(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), null, "entrePolicyArea", true) {

                        @Override
                        public void SelectType(String szType, String szDepartment,
                                               String szPlace, String szProvince, String szCity,
                                               String szDistrinct) {
                            // The policy area popup also reports a place, which is handled after
                            // the province, city and district levels.
                            m_szPlace = szPlace;
                            m_szProvince = szProvince;
                            m_szCity = szCity;
                            m_szDistrict = szDistrinct;
                            if (("全部").equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                                textView.setText("　地域　");
                                SetMgr.PutString("entrePolicyArea", "");
                                SetMgr.PutString("policyAreaText", "");
                            }
                            if (("全部").equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }
                            if (("全部").equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }
                            if (!StringUtils.isEmpty(m_szProvince) && !("全部").equals(m_szProvince)) {
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                textView.setText(m_szProvince);
                                SetMgr.PutString("policyAreaText", m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !("全部").equals(m_szCity)) {
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                textView.setText(m_szCity);
                                SetMgr.PutString("policyAreaText", m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !("全部").equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                textView.setText(m_szDistrict);
                                SetMgr.PutString("policyAreaText", m_szDistrict);
                            }
                            // policyPlace is cleared first and set again below only when a place
                            // was chosen, so a province-level choice removes an earlier
                            // central-level choice.
                            SetMgr.PutString("policyPlace", "");
                            // With no place chosen, a saved system that equals one of the listed
                            // departments is cleared, together with its label through m_sysText.
                            // Any other saved system stays and becomes the department field of the
                            // stored area.
                            if (StringUtils.isEmpty(m_szPlace)) {
                                m_szDepartment = SetMgr.GetString("policySystem", "");
                                String[] arr = new String[]{"国务院", "发改委",
                                        "科技部", "工信部", "财政部", "农业部",
                                        "商务部"};
                                for (int i = 0; i < arr.length; i++) {
                                    if (arr[i].trim().equals(m_szDepartment.trim())) {
                                        SetMgr.PutString("policyPlace", "");
                                        m_szDepartment = "";
                                        SetMgr.PutString("policySystem", "");
                                        m_sysText.setText("　系统　");
                                        break;
                                    }
                                }
                            } else {
                                // With a place chosen, the place becomes the label, the department
                                // and the system filter are cleared, and policyPlace gets the
                                // central marker that addView shows for column 1.
                                if (m_szPlace.length() <= 2) {
                                    m_szPlace = "　" + m_szPlace + "　";
                                }
                                textView.setText(m_szPlace);
                                m_szDepartment = "";
                                SetMgr.PutString("policyPlace", "中央");
                                SetMgr.PutString("policySystem", "");
                                m_sysText.setText("　系统　");
                            }
                            // Stored as "dept -prov -city -dist -place -". It is read by
                            // FetchPolicyNewsList and by the policy row click, both of which split
                            // on "-".
                            SetMgr.PutString("entrePolicyArea",m_szDepartment + " -" + m_szProvince + " -" + m_szCity + " -" + m_szDistrict + " -" + m_szPlace + " -");
                            setRefresh();
                            super.SelectType(szType, szDepartment, szPlace,
                                    szProvince, szCity, szDistrinct);
                        }
                    };
                    m_popupWindowPolicyArea
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    m_popupWindowPolicyArea
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                    CMTool.showPopupdown(m_popupWindowPolicyArea, v);
                }else if (typeid == 6) {
                    // 服务地域
                    PopupWindowEntrepreneurArea m_popupWindowArea = new PopupWindowEntrepreneurArea(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), null, "serviceOrgArea", true) {

                        @Override
                        public void SelectType(String szType, String szDepartment,
                                               String szPlace, String szProvince, String szCity,
                                               String szDistrinct) {

                            // Same level handling as the space area popup, but with the
                            // serviceOrgArea keys that FetchFwtOrgList reads.
                            m_szProvince = szProvince;
                            m_szCity = szCity;
                            m_szDistrict = szDistrinct;
                            if (("全部").equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                                textView.setText("　地域　");
                                SetMgr.PutString("serviceOrgAreaText", "");
                                SetMgr.PutString("serviceOrgArea", "");
                            }
                            if (("全部").equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }
                            if (("全部").equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }
                            if (!StringUtils.isEmpty(m_szProvince) && !("全部").equals(m_szProvince)) {
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                textView.setText(m_szProvince);
                                SetMgr.PutString("serviceOrgAreaText", m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !("全部").equals(m_szCity)) {
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                textView.setText(m_szCity);
                                SetMgr.PutString("serviceOrgAreaText", m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !("全部").equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                textView.setText(m_szDistrict);
                                SetMgr.PutString("serviceOrgAreaText", m_szDistrict);
                            }
                            // Combined value in the same "prov -city -dist -" form, split by
                            // FetchFwtOrgList.
                            SetMgr.PutString("serviceOrgArea", m_szProvince + " -"
                                    + m_szCity + " -" + m_szDistrict + " -");
                            setRefresh();
                            super.SelectType(szType, szDepartment, szPlace,
                                    szProvince, szCity, szDistrinct);
                        }
                    };
                    m_popupWindowArea.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    m_popupWindowArea
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                    CMTool.showPopupdown(m_popupWindowArea, v);
                }
                break;
            case 2:
                if (typeid == 0) {
                    // 空间尺寸
                    m_kind1 = SetMgr.GetString("spaceSizeId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "CE", "空间尺寸") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            super.SelectType(szType, szID);
                            // 空间尺寸
                            if (szType.equals("全部")) {
                                textView.setText("　规模　");
                                SetMgr.PutString("spaceSize", "");
                                SetMgr.PutString("spaceSizeId", "");
                            } else {
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("spaceSize", szType);
                                SetMgr.PutString("spaceSizeId", szID);
                            }
                            setRefresh();
                        }
                    };
                    popup_windows.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                } else if (typeid == 1) {
                    // 项目地域
                    PopupWindowEntrepreneurArea m_popupWindowArea = new PopupWindowEntrepreneurArea(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), null, "financeArea", true) {

                        @Override
                        public void SelectType(String szType, String szDepartment,
                                               String szPlace, String szProvince, String szCity,
                                               String szDistrinct) {

                            // Same level handling as the space area, using the financeArea keys
                            // read by FetchEntrepreneurFinanceList.
                            m_szProvince = szProvince;
                            m_szCity = szCity;
                            m_szDistrict = szDistrinct;
                            if (("全部").equals(m_szProvince)) {
                                m_szProvince = "";
                                m_szCity = "";
                                m_szDistrict = "";
                                textView.setText("　地域　");
                                SetMgr.PutString("financeArea", "");
                                SetMgr.PutString("financeAreaText", "");
                            }
                            if (("全部").equals(m_szCity)) {
                                m_szCity = "";
                                m_szDistrict = "";
                            }
                            if (("全部").equals(m_szDistrict)) {
                                m_szDistrict = "";
                            }
                            if (!StringUtils.isEmpty(m_szProvince) && !("全部").equals(m_szProvince)) {
                                if (m_szProvince.length() <= 2) {
                                    m_szProvince = "　" + m_szProvince + "　";
                                }
                                textView.setText(m_szProvince);
                                SetMgr.PutString("financeAreaText", m_szProvince);
                            }
                            if (!StringUtils.isEmpty(m_szCity) && !("全部").equals(m_szCity)) {
                                if (m_szCity.length() <= 2) {
                                    m_szCity = "　" + m_szCity + "　";
                                }
                                textView.setText(m_szCity);
                                SetMgr.PutString("financeAreaText", m_szCity);
                            }
                            if (!StringUtils.isEmpty(m_szDistrict) && !("全部").equals(m_szDistrict)) {
                                if (m_szDistrict.length() <= 2) {
                                    m_szDistrict = "　" + m_szDistrict + "　";
                                }
                                textView.setText(m_szDistrict);
                                SetMgr.PutString("financeAreaText", m_szDistrict);
                            }
                            SetMgr.PutString("financeArea", m_szProvince + " -"
                                    + m_szCity + " -" + m_szDistrict + " -");
                            setRefresh();
                            super.SelectType(szType, szDepartment, szPlace,
                                    szProvince, szCity, szDistrinct);
                        }
                    };
                    m_popupWindowArea.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    m_popupWindowArea
                            .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                }
                            });
                    CMTool.showPopupdown(m_popupWindowArea, v);
                } else if (typeid == 4) {
                    // 活动价格
                    m_kind1 = SetMgr.GetString("meetingPrice", "");
                    PopupWindowEntrepreneurTwoType m_popupWindowMeetingType = new PopupWindowEntrepreneurTwoType(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), "活动价格",
                            m_kind1) {
                        @Override
                        public void SelectType(String szType, String string) {
                            if ("全部".equals(szType) || szType == "") {
                                SetMgr.PutString("meetingPrice", "");
                                textView.setText("　价格　");
                            } else {
                                SetMgr.PutString("meetingPrice", szType);
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                            }
                            setRefresh();
                            super.SelectType(szType, string);
                        }
                    };
                    m_popupWindowMeetingType
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    m_popupWindowMeetingType.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(m_popupWindowMeetingType, v);
                } else if (typeid == 5) {
                    // The system popup gets the current system and the stored place, so its
                    // choices can follow whether a central-level place is selected.
                    m_kind1 = SetMgr.GetString("policySystem", "");
                    String szPlace = SetMgr.GetString("policyPlace", "");
                    // 政策系统
                    PopupWindowSystem m_popupWindowSystem = new PopupWindowSystem(
                            EntrepreneurShipNewActivity.this, v, v.getWidth(), null, m_kind1, szPlace) {

                        @Override
                        public void SelectType(String szType, String szDepartment,
                                               String szPlace, String szProvince, String szCity,
                                               String szDistrinct) {
                            // An empty or "全部" department clears the system filter. Otherwise the
                            // padded name is stored, and FetchPolicyNewsList sends it as the
                            // department.
                            if ("全部".equals(szDepartment) || szDepartment == "") {
                                SetMgr.PutString("policySystem", "");
                                textView.setText("　系统　");
                            } else {
                                if (szDepartment.length() <= 2) {
                                    szDepartment = "　" + szDepartment + "　";
                                }
                                SetMgr.PutString("policySystem", szDepartment);
                                textView.setText(szDepartment);
                            }
                            setRefresh();
                            super.SelectType(szType, szDepartment, szPlace,
                                    szProvince, szCity, szDistrinct);
                        }
                    };
                    m_popupWindowSystem
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.transparent));
                    m_popupWindowSystem.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }

                    });
                    CMTool.showPopupdown(m_popupWindowSystem, v);
                }
                break;
            case 3:
                if (typeid == 0) {
                    // 基础服务类型
                    m_kind1 = SetMgr.GetString("baseServiceTypeId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "CC", "空间基础服务类型") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            super.SelectType(szType, szID);
                            // 基础服务类型
                            if (szType.equals("全部")) {
                                textView.setText("基础服务类型");
                                SetMgr.PutString("baseServiceType", "");
                                SetMgr.PutString("baseServiceTypeId", "");
                            } else {
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("baseServiceType", szType);
                                SetMgr.PutString("baseServiceTypeId", szID);
                            }
                            setRefresh();
                        }
                    };
                    popup_windows.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                } else if (typeid == 4) {
                    // 是否附近
                    if (!m_bIsNear) {
                        m_bIsNear = true;
                        SetMgr.PutBoolean("EntrepreneurIsNear", true);
                        textView.setTextColor(Color.RED);
                        setRefresh();
                    } else {
                        m_bIsNear = false;
                        SetMgr.PutBoolean("EntrepreneurIsNear", false);
                        textView.setTextColor(getResources()
                                .getColor(R.color.tvc6));
                        setRefresh();
                    }
                }
                break;
            case 4:
                if (typeid == 0) {
                    // 增值服务类型
                    m_kind1 = SetMgr.GetString("addServiceTypeId", "");
                    popup_windows = new PopupWindowEntrepreneurType(this, v,
                            v.getWidth(), listener, m_kind1, "CD", "空间增值服务类型") {

                        @Override
                        public void SelectType(String szType, String szID) {
                            super.SelectType(szType, szID);
                            if (szType.equals("全部")) {
                                textView.setText("增值服务类型");
                                SetMgr.PutString("addServiceType", "");
                                SetMgr.PutString("addServiceTypeId", "");
                            } else {
                                if (szType.length() <= 2) {
                                    szType = "　" + szType + "　";
                                }
                                textView.setText(szType);
                                SetMgr.PutString("addServiceType", szType);
                                SetMgr.PutString("addServiceTypeId", szID);
                            }
                            setRefresh();
                        }
                    };
                    popup_windows.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.transparent));
                    popup_windows.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                        }
                    });
                    CMTool.showPopupdown(popup_windows, v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only spaces (0), financing (1) and courses (3) have server-side type lists. For each code in
     * the matching table, a missing cached JSON triggers a fetch. For example, index 1 checks
     * XMFinanceStepnew and XMIndustrynew. onDestroy does not clear these caches, so a code is
     * fetched again only when its cache is still empty.
     */
    private void FetchKindType(int typeid) {
        if (typeid == 0) {
            String[] item;
            String json;
            for (int i = 0; i < m_szAreaKindtype.length; i++) {
                item = m_szAreaKindtype[i].split(",");
                m_szCodeId = item[0];
                m_szPprt = item[1];

                json = SetMgr.GetString(m_szCodeId + "new", "");
                if (StringUtils.isEmpty(json)) {
                    FetchEntrepreneurType(m_szCodeId, m_szPprt);
                }
            }
        } else if (typeid == 1) {
            String[] item;
            String json;
            for (int i = 0; i < m_szFinanceKindtype.length; i++) {
                item = m_szFinanceKindtype[i].split(",");
                m_szCodeId = item[0];
                m_szPprt = item[1];

                json = SetMgr.GetString(m_szCodeId + "new", "");
                if (StringUtils.isEmpty(json)) {
                    FetchEntrepreneurType(m_szCodeId, m_szPprt);
                }
            }
        } else if (typeid == 3) {
            String[] item;
            String json;
            for (int i = 0; i < m_szMoocsKindtype.length; i++) {
                item = m_szMoocsKindtype[i].split(",");
                m_szCodeId = item[0];
                m_szPprt = item[1];

                json = SetMgr.GetString(m_szCodeId + "new", "");
                if (StringUtils.isEmpty(json)) {
                    FetchEntrepreneurType(m_szCodeId, m_szPprt);
                }
            }
        }
    }

    /**
     * Runs the first load only for the default, space, financing and course categories. For any
     * other category it returns without fetching.
     */
    @Override
    protected void loadData() {
        int typeID = 0;
        if (m_kind0.equals("") || m_kind0.equals("空间")) {
            typeID = 0;
        } else if (m_kind0.equals("融资项目")) {
            typeID = 1;
        } else if (m_kind0.equals("慕课")) {
            typeID = 3;
        } else {
            return;
        }

        FetchKindType(typeID);
        setRefresh();
    }

    /**
     * 获取服务列表
     */
    private void FetchEntrepreneur(String type) {
        if (type.equals("") || type.equals("空间")) {
            FetchEntrepreneurAreaList();
        } else if (type.equals("融资项目")) {
            FetchEntrepreneurFinanceList();
        } else if (type.equals("投资机构(人)")) {
            FetchEntrepreneurInvestOrgList();
        } else if (type.equals("慕课")) {
            FetchEntrepreneurMoocList();
        } else if (type.equals("活动")) {
            FetchMeetingList();
        } else if (type.equals("政策")) {
            FetchPolicyNewsList();
        } else if (type.equals("服务机构")) {
            FetchFwtOrgList();
        } else if (type.equals("政务管理")) {

        }

    }

    /**
     * 空间
     */
    private void FetchEntrepreneurAreaList() {
        // 空间地域
        String financeArea = SetMgr.GetString("spaceArea", "");
        // spaceArea holds "prov -city -dist -", and split gives three fields, each trimmed. When
        // nothing is stored the request carries no area.
        if (!StringUtils.isEmpty(financeArea)) {
            String[] area = financeArea.split("-");
            m_szProvince = area[0].trim();
            m_szCity = area[1].trim();
            m_szDistrict = area[2].trim();
        } else {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        }

        // 空间类型
        String spaceTypeId = SetMgr.GetString("spaceTypeId", "");

        // 空间尺寸
        String spaceSizeId = SetMgr.GetString("spaceSizeId", "");

        // 基础服务类型
        String baseServiceTypeId = SetMgr.GetString("baseServiceTypeId", "");

        // 增值服务类型
        String addServiceTypeId = SetMgr.GetString("addServiceTypeId", "");

        // Sends the offset m_index with a page size of 10, together with the stored ids for space
        // type, size and the two service types.
        Call<List<EntrepreneurAreaListEntity>> call = UtilHttpRequest
                .getIEntrepreneurResource().FetchEntrepreneurAreaList(
                       m_index, 10, m_szProvince, m_szCity, m_szDistrict,
                        spaceTypeId, spaceSizeId, baseServiceTypeId, addServiceTypeId, "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                // The raw list from the callback is treated as the requested entity type without a
                // check.
                List<EntrepreneurAreaListEntity> list = jsonArray;
                // The first response after setRefresh replaces the list and clears the flag, so
                // the following pull-up loads append.
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                onRefreshComplete();
                // setMore runs before the null check. A null result keeps has-more set, while a
                // short page turns pull-up loading off.
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);
                    // m_index counts rows already loaded, so it is an offset, not a page number.
                    // After two full pages it is 20.
                    m_index += list.size();
                }
                m_adapterArea.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                // Only the empty-result code turns off pull-up loading, and it clears the list
                // when this was a refresh. Other failure codes leave the current rows in place.
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                    if (m_isRefresh) {
                        m_listArea.clear();
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 融资项目
     */
    private void FetchEntrepreneurFinanceList() {
        // The financing project area id and stage id chosen in typeClick, sent as the startup and
        // resource parameters.
        String startup = SetMgr.GetString("projectAreaId", "");
        String resource = SetMgr.GetString("projectPeriodId", "");
        // 融资地域
        String financeArea = SetMgr.GetString("financeArea", "");
        // Same "prov -city -dist -" parsing as the space list, using the financeArea key.
        if (!StringUtils.isEmpty(financeArea)) {
            String[] area = financeArea.split("-");
            m_szProvince = area[0].trim();
            m_szCity = area[1].trim();
            m_szDistrict = area[2].trim();
        } else {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        }

        Call<List<EntrepreneurFinanceListEntity>> call = UtilHttpRequest
                .getIEntrepreneurResource().FetchEntrepreneurFinanceList(m_index,
                        10, m_szProvince, m_szCity, m_szDistrict, startup, "", "",
                        resource, "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<EntrepreneurFinanceListEntity> list = jsonArray;
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);
                    m_index += list.size();
                }
                m_adapterArea.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                    if (m_isRefresh) {
                        m_listArea.clear();
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 投资机构(人)
     */
    private void FetchEntrepreneurInvestOrgList() {

        // The investor list takes no filters. Only the offset and page size vary.
        Call<List<EntrepreneurInvestOrgListEntity>> call = UtilHttpRequest
                .getIEntrepreneurResource().FetchEntrepreneurInvestOrgList(
                        m_index, 10, "", "", "", "", "", "", "", "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<EntrepreneurInvestOrgListEntity> list = jsonArray;
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);
                    m_index += list.size();
                }
                m_adapterArea.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                    if (m_isRefresh) {
                        m_listArea.clear();
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 幕课
     */
    private void FetchEntrepreneurMoocList() {

        // 幕课类型
        String cptype = SetMgr.GetString("moocTypeId", "");
        // 费用类型
        String type = SetMgr.GetString("moocPrice", "");
        // Maps the stored price text to a cost id: "免费" gives "1", "收费" gives "2", and anything
        // else, including an empty value, gives "" so the course list is unfiltered by cost.
        String costId = "";
        if (type.trim().equals("免费")) {
            costId = "1";
        } else if (type.trim().equals("收费")) {
            costId = "2";
        }

        Call<List<EntrepreneurMoocsListEntity>> call = UtilHttpRequest
                .getIEntrepreneurResource().FetchEntrepreneurMoocList(m_index,
                        10, cptype, costId, "", "");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<EntrepreneurMoocsListEntity> list = jsonArray;
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);
                    m_index += list.size();
                }
                m_adapterArea.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                onRefreshComplete();
                updateSuccessView();
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    m_listview.setHasMoreData(false);
                    m_listview.setPullLoadEnabled(false);
                    if (m_isRefresh) {
                        m_listArea.clear();
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * 活动
     */
    private void FetchMeetingList() {
        // Re-reads the persisted flag that the nearby toggle writes. When it is on, the location
        // from MyApplication is used, with fixed fallback names for any part that is null.
        m_bIsNear = SetMgr.GetBoolean("EntrepreneurIsNear", false);
        if (m_bIsNear) {
            m_szProvince = MyApplication.m_szLocationProvince == null ? "山东省"
                    : MyApplication.m_szLocationProvince;
            m_szCity = MyApplication.m_szLocationCity == null ? "济南市"
                    : MyApplication.m_szLocationCity;
            m_szDistrict = MyApplication.m_szLocationDistrict == null ? "高新区"
                    : MyApplication.m_szLocationDistrict;
        } else {
            m_szProvince = "";
            m_szCity = "";
            m_szDistrict = "";
        }

        String m_szType = SetMgr.GetString("meetingType", "");

        String m_szTime = SetMgr.GetString("meetingTimer", "");

        String m_szPrice = SetMgr.GetString("meetingPrice", "");

        // Events use a separate resource, with a long page size of 10 and the stored type, time
        // range and price texts.
        Call<List<ImsMeeting>> call = UtilHttpRequest.getIMeetingResources()
                .FetchMeeting(m_index, 10L, m_szType, m_szTime, m_szPrice,
                        m_szProvince, m_szCity, m_szDistrict);
        MeetingViewModel.FetchMeeting(this, call, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List list) {
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                m_listArea.addAll(list);
                m_index += list.size();
                updateSuccessView();
                onRefreshComplete();
                setMore(list);
                // Sets has-more again from the page size after setMore: 10 or more rows allow
                // another load, fewer do not.
                if (list.size() >= 10) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                m_adapterArea.notifyDataSetChanged();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                updateSuccessView();
                // On the empty-result code the list is cleared when this was a refresh, and
                // has-more is turned off. Other failures only stop the indicators.
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_listArea.clear();
                    }
                    m_adapterArea.notifyDataSetChanged();
                    m_listview.setHasMoreData(false);
                }
                onRefreshComplete();
            }
        });

    }

    /**
     * 政策
     */
    private void FetchPolicyNewsList() {
        // The policy type and system texts stored by typeClick, plus the combined area string
        // parsed below.
        String type = SetMgr.GetString("policyType", "");
        String department = SetMgr.GetString("policySystem", "");

        String policyArea = SetMgr.GetString("entrePolicyArea", "");
        if(!StringUtils.isEmpty(policyArea)){
            // The stored area is "dept -prov -city -dist -place -", and the department and place
            // go into their own fields.
            String[] area= policyArea.split("-");
            m_szDepartment=area[0].trim();
            m_szProvince=area[1].trim();
            m_szCity=area[2].trim();
            m_szDistrict=area[3].trim();
            // Only ASCII spaces are removed from the place, so full-width padding can remain. The
            // contains check reduces any padded value that includes the central marker to the bare
            // marker.
            m_szPlace=area[4].replace(" ", "");
            if(m_szPlace.contains("中央")){
                m_szPlace="中央";
            }
        }else{
            m_szDepartment="";
            m_szProvince="";
            m_szCity="";
            m_szDistrict="";
            m_szPlace="";
        }

       IEntrepreneurResource iEntrepreneurResource=UtilHttpRequest.getIEntrepreneurResource();
        // 国务院的政策按中央查询
        String place = "国务院".equals(m_szDepartment) ? "中央" : m_szPlace;
        // The request receives the policy type, the place, the system as department, the three
        // area parts, the offset, page size 10 and the session id.
        Call<List<ImsNews>> call = iEntrepreneurResource.FetchTypeNews(type,
                "", place, department,m_szProvince,m_szCity,m_szDistrict, m_index, 10,
                MyApplication.m_szSessionId, "");

        PolicyViewModel.FetchTypeNewses(this, call, new ResultArrayCallBack() {

            @Override
            public void onSuccess(List arg0) {
                // A refresh clears the list before the new rows are appended. The has-more state
                // is then set from the page size, as in the events list.
                if (m_isRefresh) {
                    m_listArea.clear();
                }
                m_listArea.addAll(arg0);
                m_index += arg0.size();
                m_adapterArea.notifyDataSetChanged();
                onRefreshComplete();
                setMore(arg0);
                updateSuccessView();
                if (arg0.size() >= 10) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                updateSuccessView();
                onRefreshComplete();
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_isRefresh) {
                        m_listArea.clear();
                        m_adapterArea.notifyDataSetChanged();
                    }
                }
            }
        });

    }
    private void FetchFwtOrgList(){
        // The service kind stored by the service popup goes into the shared m_kind1 and is sent as
        // the request's kind filter.
        m_kind1= SetMgr.GetString("entrepreneurServerTypekind","");
        String area=SetMgr.GetString("serviceOrgArea","");
        // serviceOrgArea uses the same "prov -city -dist -" form. An absent or empty value means
        // no area filter.
        if(area!=null&&!area.equals("")){
            String[] split=area.split("-");
            m_szProvince=split[0].trim();
            m_szCity=split[1].trim();
            m_szDistrict=split[2].trim();
        }else{
            m_szProvince="";
            m_szCity="";
            m_szDistrict="";
        }
        Call<List<ServerOrgEntity>> call= UtilHttpRequest.getIEntrepreneurResource().FetchFwtagency(m_index,10,m_szProvince,m_szCity,m_szDistrict,"",m_kind1,"");
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<ServerOrgEntity> list = jsonArray;
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);
                    m_index += list.size();
                }
                m_adapterArea.notifyDataSetChanged();
                updateSuccessView();
                CMTool.progressDialogDismiss();
            }

            @Override
            public void onFailure(String string) {
                CMTool.progressDialogDismiss();
                // Any failure is handled as an empty page. A refresh clears the list, and setMore
                // with an empty list turns pull-up loading off.
                List<ServerOrgEntity> list=new ArrayList<ServerOrgEntity>();
                if (m_isRefresh) {
                    m_isRefresh = false;
                    m_listArea.clear();
                }
                onRefreshComplete();
                setMore(list);
                if (!StringUtils.isEmpty(list)) {
                    m_listArea.addAll(list);
                    m_index += list.size();
                }
                m_adapterArea.notifyDataSetChanged();
                updateSuccessView();
            }
        });

    }

    /**
     * Inflates the header and builds the initial filter bar. It reads m_lists and m_szType, so
     * initVariables has to have filled them before this runs.
     */
    private View createView() {

        View mContainer = LayoutInflater.from(this).inflate(
                R.layout.activity_entrepreneur_view, null);
        m_textSearch = (TextView) getViewById(mContainer, R.id.text_search);
        m_gridview = (MyGridView) getViewById(mContainer, R.id.gridview);
        m_layoutKindType = (LinearLayout) getViewById(mContainer,
                R.id.layout_kindtype);

        // Without a type extra, grid entry 0 (spaces) is selected and its filter labels are shown.
        // With an extra, grid entry 3 is selected and the bar is built for type index 3, which
        // initViews then rebuilds for the requested category.
        if (StringUtils.isEmpty(m_szType)) {
            m_KindType = StringUtils.isEmpty(m_lists.get(0).m_KindType) ? ""
                    : m_lists.get(0).m_KindType;
            m_lists.get(0).m_szIsSelect = true;
            m_layoutKindType.removeAllViews();
            ShowType(0);
            FetchKindType(0);
        } else {
            m_KindType = StringUtils.isEmpty(m_lists.get(3).m_KindType) ? ""
                    : m_lists.get(3).m_KindType;
            m_lists.get(3).m_szIsSelect = true;
            m_layoutKindType.removeAllViews();
            ShowType(3);
            FetchKindType(3);
        }

        return mContainer;
    }

    /**
     * Starts a reload from offset 0 for the current category. The progress dialog is skipped on
     * the first call only. Every filter popup and every category switch ends here.
     */
    private void setRefresh() {
        if (!m_isFirst) {
            CMTool.progressDialogShow(this, true);
        } else {
            m_isFirst = false;
        }
        m_index = 0;
        m_isRefresh = true;
        FetchEntrepreneur(m_kind0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_entrepreneur;
    }

    /**
     * 分页刷新列表停止刷新
     */
    private void onRefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * 加载更多
     *
     * @param mResult
     */
    private void setMore(List mResult) {
        if (mResult == null) {
            m_listview.setHasMoreData(true);
        } else if (mResult.size() >= 10) {
            m_listview.setHasMoreData(true);
            m_listview.setPullLoadEnabled(true);
        } else {
            m_listview.setHasMoreData(false);
            m_listview.setPullLoadEnabled(false);
        }
    }

    /**
     * 分类类型
     *
     * @param CodeId
     * @param Pprt
     */
    public void FetchEntrepreneurType(final String CodeId, final String Pprt) {
        Call<List<EntrepreneurTypeListEntity>> call = UtilHttpRequest
                .getIEntrepreneurResource().FetchEntrepreneurKindType(CodeId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                List<EntrepreneurTypeListEntity> list = jsonArray;
                if (!StringUtils.isEmpty(list)) {
                    // Cached under the code plus "new", the key FetchKindType checks. An empty
                    // result is not cached, so the next FetchKindType call asks again.
                    SetMgr.PutString(CodeId + "new", JsonUtil.getJson((Object) list));
                }
                updateSuccessView();
            }

            @Override
            public void onFailure(String string) {
                // A failure stops the list indicators even though this request is not a list page.
                onRefreshComplete();
                updateSuccessView();
                if (string != null
                        && string.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                }
            }
        });
    }

    /**
     * Adds a favourite of the given category, such as mooc, space, xmstartup or jrinvest, after a
     * login check. A user who is not logged in is sent to the login screen.
     */
    private void AddFavorite(String id, String category) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            Call<Object> call = UtilHttpRequest.getIEntrepreneurResource()
                    .AddFavorite(id, category, MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        // The response's "ret" value selects the toast: "ok" confirms, "exist"
                        // reports an existing favourite, and any other value shows nothing.
                        String result = map.get("ret");
                        if (result.equals("ok")) {
                            toast("收藏成功");
                        } else if (result.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        }
    }

    /**
     * Adds a service organization favourite through the server resource, with the fixed category
     * "agency" and the same login check and toasts.
     */
    private void AddOrgFavorite(String orgAgencyid) {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(this, LoginActvity.class));
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource()
                    .AddFavorite(orgAgencyid, "agency", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        if (result.equals("ok")) {
                            toast("收藏成功");
                        } else if (result.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        }
    }


    /**
     * 收藏
     *
     * @param newsid
     */
    private void AddNewsFavorite(String newsid) {
        // News favourites take the session id first. A user who is not logged in reaches the login
        // screen with the "mark" extra set to "login".
        if (m_application.IsLogin()) {
            Call<Object> call = UtilHttpRequest.getINewsResources().AddFavorite(MyApplication.m_szSessionId, newsid);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        if (result.equals("ok")) {
                            toast("收藏成功");
                        } else if (result.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        } else {
            Intent intent = new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
        }
    }

    /**
     * Event favourites follow the same pattern as news favourites, through the meeting resource.
     */
    private void AddMeetingFavorite(String meetingid) {
        if (m_application.IsLogin()) {
            Call<Object> call = UtilHttpRequest.getIMeetingResources().AddFavorite(MyApplication.m_szSessionId, meetingid);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        if (result.equals("ok")) {
                            toast("收藏成功");
                        } else if (result.equals("exist")) {
                            toast("已经收藏");
                        }
                    }
                }

                @Override
                public void onFailure(String string) {
                }
            });
        } else {
            Intent intent = new Intent(EntrepreneurShipNewActivity.this, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
        }
    }

    /**
     * Offset seen by the previous onScroll call, used to skip visibility updates when the position
     * has not changed.
     */
    private int m_oldScrollY = 0;

    /**
     * Estimates the scroll offset as the rows above the first visible one times its height, plus
     * the part of that row scrolled off. For example, first visible position 3, height 200 and top
     * -50 give 650. The estimate assumes equal row heights, and an empty list gives 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        return -top + firstVisiblePosition * c.getHeight();
    }

    /**
     * Shared callback handed to the row adapter and the type popups. obj0 is the action code, obj1
     * its payload and position the row.
     */
    private ICustomListener listener = new ICustomListener() {
        @Override
        public void onCustomListener(int obj0, Object obj1, int position) {
            switch (obj0) {
                case 0:
                    // 看课
                    EntrepreneurMoocsListEntity m_model = (EntrepreneurMoocsListEntity) obj1;
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The course link is moocUrl with base_Id appended, opened through the VIEW
                    // action by whatever app handles it.
                    Uri content_url = Uri.parse(m_model.moocUrl
                            + m_model.base_Id);
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                case 1:
                    // 分享
                    final EntrepreneurMoocsListEntity result = (EntrepreneurMoocsListEntity) obj1;
                    // Shares the course with title, link, brief and pictures. The extra
                    // share-panel button adds it as a mooc favourite after a login check.
                    CMTool.showShare(result.title, result.moocUrl+ result.base_Id, result.brief, false, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!m_application.IsLogin()) {
                                jumpActivity(new Intent(
                                        EntrepreneurShipNewActivity.this,
                                        LoginActvity.class));
                            } else {
                                AddFavorite(result.base_Id,
                                        "mooc");
                            }
                        }
                    }, null, null, result.pics);

                    break;
                case 2:
                    // 聊天
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(EntrepreneurShipNewActivity.this,
                                LoginActvity.class));
                        return;
                    }
                    String orguserid = (String) obj1;
                    // The payload is a user id as a decimal string. Long.parseLong throws
                    // NumberFormatException for anything else.
                    CMTool.jumpContact(EntrepreneurShipNewActivity.this, Long.parseLong(orguserid));
                    break;
                case 3:
                    // 融资项目点击头像
                    if (!((MyApplication) getApplication()).IsLogin()) {
                        jumpActivity(new Intent(EntrepreneurShipNewActivity.this,
                                LoginActvity.class));
                        return;
                    }
                    String userid = (String) obj1;
                    CMTool.jumpContact(EntrepreneurShipNewActivity.this, Long.parseLong(userid));
                    break;
                case 4:
                    //融资项目、空间、慕课、空间机构  点击收藏
                    String m_szParams=(String)obj1;
                    // The payload is "id,type,code" and must have at least three comma-separated
                    // fields. Types 1 to 4 map to the favourite categories below, and any other
                    // type adds nothing.
                    String[] arr=m_szParams.split(",");
                    String id=arr[0].trim();
                    String type=arr[1].trim();
                    String code=arr[2].trim();
                    if (type.equals("1")) {
                        AddFavorite(id, "jrinvest");
                    } else if (type.equals("2")) {
                        AddFavorite(id, "xmstartup");
                    } else if (type.equals("3")) {
                        AddFavorite(id, "space");
                    } else if (type.equals("4")) {
                        AddFavorite(id, "mooc");
                    }
                    break;
                case 5:
                    //活动收藏
                    String meetingid=(String)obj1;
                    AddMeetingFavorite(meetingid);
                    break;
                case 6:
                    //政策收藏
                    String newsid=(String)obj1;
                    AddNewsFavorite(newsid);
                    break;
                case 7:
                    String orgAgencyid=(String)obj1;
                    AddOrgFavorite(orgAgencyid);
                    break;
                case 8:
                    ImsMeeting m_imsMeeting = (ImsMeeting) obj1;
                    if (m_imsMeeting != null) {
                        // The event counts as full when the quota is at most the number of people
                        // signed up. For example, quota 50 and 50 people shows the full message.
                        if (m_imsMeeting.m_ulQuota <= m_imsMeeting.m_ulPeople) {
                            toast("报名已满");
                            return;
                        }

                        // An existing local ticket for this event means the user has already
                        // signed up, so the sign-up screen is not opened.
                        ImsMeetingTicket imsMeetingTicket = m_application.m_IMCImpl
                                .GetMeetingTicketExist(m_imsMeeting.m_ulMeetingID);
                        if (imsMeetingTicket != null) {
                            toast("已报名");
                            return;
                        }
                        Intent signUpIntent = new Intent(EntrepreneurShipNewActivity.this,
                                MeetingSignUpActivity.class);
                        // The sign-up screen receives the event id, name, quota, current count and
                        // ticket price, deadline and settings.
                        signUpIntent.putExtra("meetingid", m_imsMeeting.m_ulMeetingID);
                        signUpIntent.putExtra("meeting_name", m_imsMeeting.m_szName);
                        signUpIntent.putExtra("quota", m_imsMeeting.m_ulQuota);
                        signUpIntent.putExtra("people", m_imsMeeting.m_ulPeople);
                        signUpIntent.putExtra("ticket_price",
                                m_imsMeeting.m_szTicketPrice);
                        signUpIntent.putExtra("ticket_overtime",
                                m_imsMeeting.m_ulTicketOverTime);
                        signUpIntent.putExtra("ticket_setting",
                                m_imsMeeting.m_szTicketSetting);
                        jumpActivity(signUpIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EventBus callback for string events. Only the server-message key, while server messages are
     * allowed to show, reveals the new-message button and starts its animated background.
     */
    @Subscribe
    public void onEventMainThread(String model) {
        if (EventBusKey.HAVESERVERMSG.equals(model)) {
            if (MyApplication.isServerMsgVis) {
                m_imageNewMsg.setVisibility(View.VISIBLE);
                AnimationDrawable animationDrawable = (AnimationDrawable) m_imageNewMsg
                        .getBackground();
                animationDrawable.start();
            }
        }
    }


    /**
     * Clears every stored filter selection and the nearby flag, so the next visit starts
     * unfiltered. The cached type lists under code-plus-"new" keys are kept. The adapter's
     * EventBus registration is removed before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        SetMgr.PutString("spaceType", "");
        SetMgr.PutString("spaceTypeId", "");
        SetMgr.PutString("spaceSize", "");
        SetMgr.PutString("spaceSizeId", "");
        SetMgr.PutString("spaceAreaText", "");

        SetMgr.PutString("baseServiceType", "");
        SetMgr.PutString("baseServiceTypeId", "");
        SetMgr.PutString("addServiceType", "");
        SetMgr.PutString("addServiceTypeId", "");

        SetMgr.PutString("projectArea", "");
        SetMgr.PutString("projectAreaId", "");
        SetMgr.PutString("projectPeriod", "");
        SetMgr.PutString("projectPeriodId", "");
        SetMgr.PutString("policyPlace", "");
        SetMgr.PutString("policyAreaText", "");

        SetMgr.PutString("moocType", "");
        SetMgr.PutString("moocTypeId", "");
        SetMgr.PutString("moocPrice", "");
        SetMgr.PutString("spaceArea", "");

        SetMgr.PutString("financeArea", "");
        SetMgr.PutString("financeAreaText", "");

        SetMgr.PutString("meetingType", "");
        SetMgr.PutString("meetingTimer", "");
        SetMgr.PutString("meetingPrice", "");

        SetMgr.PutBoolean("EntrepreneurIsNear", false);

        SetMgr.PutString("policyType", "");
        SetMgr.PutString("entrePolicyArea", "");
        SetMgr.PutString("policySystem", "");
        SetMgr.PutString("policyPlace", "");
        SetMgr.PutString("serviceOrgArea", "");
        SetMgr.PutString("serviceOrgAreaText", "");

        SetMgr.PutString("entrepreneurServerTypelist", "");
        SetMgr.PutString("entrepreneurServerType","");
        SetMgr.PutString("entrepreneurServerTypekind","");
        m_adapterArea.unregistEventBus();
        super.onDestroy();
    }

    /**
     * EventBus callback carrying a course's new favourite count. Rows whose base_Id matches get
     * the count, then the list redraws.
     */
    @Subscribe
    public void onEventMainThread(EntrepreneurMoocsListEntity model) {
        for (int i = 0; i < m_listArea.size(); i++) {
            if (((EntrepreneurMoocsListEntity) m_listArea.get(i)).base_Id
                    .equals(model.base_Id)) {
                ((EntrepreneurMoocsListEntity) m_listArea.get(i)).favorited_Count = model.favorited_Count;
            }
        }
        m_adapterArea.notifyDataSetChanged();
    }
}
