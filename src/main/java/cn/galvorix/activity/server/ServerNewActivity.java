/*
 * Builds a service hub screen of seven titled sections, each a grid of labelled icons, stacked in
 * one vertical MyScrollView with a tab strip and a second, floating copy of that strip that is
 * shown once the page scrolls past the header. initViews fills each grid from a pair of parallel
 * label and icon-name arrays through TypeAdapter, and wires each grid item to an OnClickN router
 * that opens a screen chosen by the item's label and then posts the item on EventBus. Tapping a
 * tab in either strip scrolls to a section offset summed from measured view heights.
 * onScrollChanged compares the scroll position against the same sums to pick, centre and highlight
 * the current tab. The fourth section is shown or removed from MyApplication.m_isShow, both in
 * loadData and when a "showJR" String event arrives, and the num field keeps the offset sums in
 * step with that choice.
 */
package cn.galvorix.activity.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.AllTypeActivity;
import cn.galvorix.activity.homePage.WebUrlActivity;
import cn.galvorix.activity.homePage.jidi.JiDiActivity;
import cn.galvorix.activity.homePage.jidi.JiDiDetailActivity;
import cn.galvorix.activity.homePage.policy.PolicyActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseTabActivity;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.model.GridItemTool;
import cn.galvorix.view.MyGridView;
import cn.galvorix.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements MyScrollView.ScrollViewListener so the vertical scroll position drives the floating
 * tab strip. m_textBack, m_layoutTitle, getViewById and jumpActivity are used here but not
 * declared here, so they come from BaseTabActivity.
 */
public class ServerNewActivity extends BaseTabActivity implements MyScrollView.ScrollViewListener {

    /**
     * Set to this activity in initVariables and used as the Context of every Intent the click
     * handlers build.
     */
    private Context m_context;
    /**
     * Cast application object. Its m_isShow value decides whether section 4 is shown, and its
     * IsLogin result drives the login redirect in IsLogin().
     */
    private MyApplication m_application;
    private List<EntrepreneurFinanceListEntity> m_listProject = new ArrayList<>();

    /**
     * Layout resource handed to the base class; every id looked up in initViews must exist in it.
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_server_new;
    }

    /**
     * Vertical scroller holding every section. Its scroll changes arrive in onScrollChanged, and
     * the tab click listeners move it with scrollTo.
     */
    private MyScrollView m_ScrollView;
    /**
     * Horizontal strips holding the layout_type tabs and the layout_suspend tabs. setCurrentTab
     * scrolls both to the same x so they stay aligned.
     */
    private HorizontalScrollView m_scrowviewType, m_scrowviewSuspend;
    /**
     * The heights of m_layoutTop and m_view form the header that every section offset starts from.
     * m_layout's height is added once per section boundary after the second section.
     * m_layoutSuspend is the floating bar toggled in onScrollChanged, m_layoutScroview receives
     * the bottom padding, and m_layoutJR is hidden together with section 4.
     */
    private LinearLayout m_layoutTop, m_layoutSuspend, m_layout, m_layoutScroview, m_layoutJR;
    private ImageView m_ivLike1, m_ivLike2, m_ivLike3, m_ivLike4;
    /**
     * Tabs of the two strips, one pair per section. m_layoutTypeN and m_layoutSuspendN scroll to
     * the same offset when tapped.
     */
    private LinearLayout m_layoutType1, m_layoutType2, m_layoutType3, m_layoutType4, m_layoutType5, m_layoutType6, m_layoutType7;
    private LinearLayout m_layoutSuspend1, m_layoutSuspend2, m_layoutSuspend3, m_layoutSuspend4, m_layoutSuspend5, m_layoutSuspend6, m_layoutSuspend7;
    /**
     * Grids and their wrapping layouts. The wrappers' measured heights are the terms of every
     * section offset sum, read at the moment a tap or scroll event runs.
     */
    private MyGridView m_gridView1, m_gridView2, m_gridView3, m_gridView4, m_gridView5, m_gridView6, m_gridView7;
    private LinearLayout m_layoutGridView1, m_layoutGridView2, m_layoutGridView3, m_layoutGridView4, m_layoutGridView5, m_layoutGridView6, m_layoutGridView7;
    /**
     * One adapter and one item list per section. List N is filled from m_imageN and m_nameN and is
     * read again by OnClickN to find the tapped label.
     */
    private TypeAdapter m_adapter1, m_adapter2, m_adapter3, m_adapter4, m_adapter5, m_adapter6, m_adapter7;
    private List<GridItemTool> m_list1, m_list2, m_list3, m_list4, m_list5, m_list6, m_list7;
    private TextView m_textType1, m_textType2, m_textType3, m_textType4, m_textType5;
    /**
     * Label and underline image of each floating tab. OnClickTypeN recolours the labels and
     * toggles the underlines so exactly one tab shows as selected.
     */
    private TextView m_textSuspend1, m_textSuspend2, m_textSuspend3, m_textSuspend4, m_textSuspend5, m_textSuspend6, m_textSuspend7;
    private ImageView m_imageSuspend1, m_imageSuspend2, m_imageSuspend3, m_imageSuspend4, m_imageSuspend5, m_imageSuspend6, m_imageSuspend7;
    private View m_view;
    private ImageView m_imageType1, m_imageType2, m_imageType3, m_imageType4, m_imageType5;

    /**
     * Parallel arrays: entry i of m_imageN is the mipmap name of the icon for label i of m_nameN.
     * The fill loops run over m_imageN.length, so m_nameN must be at least as long. OnClickN
     * matches these exact label strings, so a label changed here must also be changed there, or
     * tapping it opens nothing.
     */
    private String[] m_image1 = {"ic_server_12", "ic_server_11", "ic_server_13",};
    private String[] m_name1 = {"申报通知", "政策快讯", "政策解读"};
    private String[] m_image2 = {"ic_server_22", "ic_server_21",};
    private String[] m_name2 = {"众包服务", "众筹项目"};
    private String[] m_image3 = {"ic_server_31", "ic_server_32"};
    private String[] m_name3 = {"双创项目", "创新产品"};
    private String[] m_image4 = {"ic_server_41", "ic_server_42", "ic_server_43"};
    private String[] m_name4 = {"融资需求", "金融产品", "金融机构"};
    private String[] m_image5 = {"ic_server_51", "ic_server_52", "ic_server_53"};
    private String[] m_name5 = {"服务产品", "技术需求", "科技成果"};
    private String[] m_image6 = {"ic_server_61", "ic_server_63", "ic_server_62"};
    private String[] m_name6 = {"基地简介", "基地动态", "基地空间"};
    private String[] m_image7 = {"ic_server_71", "ic_server_72", "ic_server_73"};
    private String[] m_name7 = {"人才库", "创业导师库", "企业资源库"};

    @Override
    protected void initVariables() {
        m_context = this;
        m_application = (MyApplication) getApplication();
        // The lists start empty here so initViews can append each section's grid items to them.
        m_list1 = new ArrayList<>();
        m_list2 = new ArrayList<>();
        m_list3 = new ArrayList<>();
        m_list4 = new ArrayList<>();
        m_list5 = new ArrayList<>();
        m_list6 = new ArrayList<>();
        m_list7 = new ArrayList<>();
    }

    // 1 while the finance section is hidden, so later section offsets skip one divider
    private int num = 0;

    /**
     * EventBus subscriber for String events; any tag other than "showJR" is ignored. On "showJR"
     * it repeats loadData's visibility switch without calling updateSuccessView. An m_isShow of 0
     * hides the section 4 tab in both strips, its m_layoutJR block and its grid, and sets num to
     * 1; any other value shows them and sets num to 0. The click and scroll sums read num each
     * time they run, so they follow the change on their next call.
     */
    @Subscribe
    public void onEventMainThread(String strTag) {
        if (strTag.equals("showJR")) {
            Log.d("OkHttp", "showFinancial: 收到通知了么" + m_application.m_isShow);
            if (m_application.m_isShow == 0) {
                m_layoutType4.setVisibility(View.GONE);
                m_layoutSuspend4.setVisibility(View.GONE);
                m_layoutJR.setVisibility(View.GONE);
                m_gridView4.setVisibility(View.GONE);
                num = 1;
            } else {
                m_layoutType4.setVisibility(View.VISIBLE);
                m_layoutSuspend4.setVisibility(View.VISIBLE);
                m_layoutJR.setVisibility(View.VISIBLE);
                m_gridView4.setVisibility(View.VISIBLE);
                num = 0;
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("服务");
        // The back control inherited from the base class is hidden on this page.
        m_textBack.setVisibility(View.GONE);
        m_ivLike1 = (ImageView) getViewById(R.id.iv_like_1);
        m_ivLike2 = (ImageView) getViewById(R.id.iv_like_2);
        m_ivLike3 = (ImageView) getViewById(R.id.iv_like_3);
        m_ivLike4 = (ImageView) getViewById(R.id.iv_like_4);
        m_layoutTop = (LinearLayout) getViewById(R.id.layout_top);
        m_layoutSuspend = (LinearLayout) getViewById(R.id.layout_suspend);
        m_layoutScroview = (LinearLayout) getViewById(R.id.layout_scrollView);
        m_ScrollView = (MyScrollView) getViewById(R.id.scrollView);
        // Registers this activity for scroll callbacks. Without it, neither the floating bar nor
        // the tab highlight would follow the scroll.
        m_ScrollView.setScrollViewListener(this);
        m_scrowviewType = (HorizontalScrollView) getViewById(R.id.scrollview_type);
        m_scrowviewSuspend = (HorizontalScrollView) getViewById(R.id.scrollview_suspend);
        m_view = getViewById(R.id.view);
        m_layout = (LinearLayout) getViewById(R.id.layout);
        m_layoutGridView1 = (LinearLayout) getViewById(R.id.layout_gridview1);
        m_layoutGridView2 = (LinearLayout) getViewById(R.id.layout_gridview2);
        m_layoutGridView3 = (LinearLayout) getViewById(R.id.layout_gridview3);
        m_layoutGridView4 = (LinearLayout) getViewById(R.id.layout_gridview4);
        m_layoutGridView5 = (LinearLayout) getViewById(R.id.layout_gridview5);
        m_layoutGridView6 = (LinearLayout) getViewById(R.id.layout_gridview6);
        m_layoutGridView7 = (LinearLayout) getViewById(R.id.layout_gridview7);
        m_layoutType1 = (LinearLayout) getViewById(R.id.layout_type1);
        m_layoutType2 = (LinearLayout) getViewById(R.id.layout_type2);
        m_layoutType3 = (LinearLayout) getViewById(R.id.layout_type3);
        m_layoutType4 = (LinearLayout) getViewById(R.id.layout_type4);
        m_layoutType5 = (LinearLayout) getViewById(R.id.layout_type5);
        m_layoutType6 = (LinearLayout) getViewById(R.id.layout_type6);
        m_layoutType7 = (LinearLayout) getViewById(R.id.layout_type7);
        m_layoutSuspend1 = (LinearLayout) getViewById(R.id.layout_suspend1);
        m_layoutSuspend2 = (LinearLayout) getViewById(R.id.layout_suspend2);
        m_layoutSuspend3 = (LinearLayout) getViewById(R.id.layout_suspend3);
        m_layoutSuspend4 = (LinearLayout) getViewById(R.id.layout_suspend4);
        m_layoutSuspend5 = (LinearLayout) getViewById(R.id.layout_suspend5);
        m_layoutSuspend6 = (LinearLayout) getViewById(R.id.layout_suspend6);
        m_layoutSuspend7 = (LinearLayout) getViewById(R.id.layout_suspend7);
        m_layoutJR = (LinearLayout) getViewById(R.id.ll_jr);
        m_textSuspend1 = (TextView) getViewById(R.id.text_suspend1);
        m_textSuspend2 = (TextView) getViewById(R.id.text_suspend2);
        m_textSuspend3 = (TextView) getViewById(R.id.text_suspend3);
        m_textSuspend4 = (TextView) getViewById(R.id.text_suspend4);
        m_textSuspend5 = (TextView) getViewById(R.id.text_suspend5);
        m_textSuspend6 = (TextView) getViewById(R.id.text_suspend6);
        m_textSuspend7 = (TextView) getViewById(R.id.text_suspend7);
        m_imageSuspend1 = (ImageView) getViewById(R.id.line_suspend1);
        m_imageSuspend2 = (ImageView) getViewById(R.id.line_suspend2);
        m_imageSuspend3 = (ImageView) getViewById(R.id.line_suspend3);
        m_imageSuspend4 = (ImageView) getViewById(R.id.line_suspend4);
        m_imageSuspend5 = (ImageView) getViewById(R.id.line_suspend5);
        m_imageSuspend6 = (ImageView) getViewById(R.id.line_suspend6);
        m_imageSuspend7 = (ImageView) getViewById(R.id.line_suspend7);
        m_gridView1 = (MyGridView) getViewById(R.id.gridview1);
        m_gridView2 = (MyGridView) getViewById(R.id.gridview2);
        m_gridView3 = (MyGridView) getViewById(R.id.gridview3);
        m_gridView4 = (MyGridView) getViewById(R.id.gridview4);
        m_gridView5 = (MyGridView) getViewById(R.id.gridview5);
        m_gridView6 = (MyGridView) getViewById(R.id.gridview6);
        m_gridView7 = (MyGridView) getViewById(R.id.gridview7);
        // Shortcut image that opens PolicyActivity with which=2, the same target as the third
        // entry of grid 1.
        m_ivLike1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(m_context, PolicyActivity.class);
                intent.putExtra("which", 2);
                jumpActivity(intent);
            }
        });
        // Opens JiDiActivity with no extras.
        m_ivLike2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(m_context, JiDiActivity.class);
                jumpActivity(intent1);
            }
        });

        // Opens WebUrlActivity with a title extra and a path with no scheme as the url extra.
        m_ivLike3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(m_context, WebUrlActivity.class);
                intent.putExtra("title", "产业数据");
                intent.putExtra("url", "ReportServer?formlet=ZhangYe/zongtiapp.frm");
                jumpActivity(intent);
            }
        });
        // Same destination and extras as the second entry of grid 7: AllTypeActivity with which=1.
        m_ivLike4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "项目孵化");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            }
        });
        // Builds grid 1 in array order, so grid position i matches array index i. OnClickN still
        // routes by label, so reordering the arrays moves icons without changing where each label
        // leads.
        for (int i = 0; i < m_image1.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name1[i], m_image1[i]);
            m_list1.add(gridItem);
        }
        m_adapter1 = new TypeAdapter(this, m_list1, R.layout.item_gridview_center);
        m_gridView1.setAdapter(m_adapter1);
        // Navigation runs first, then the tapped GridItemTool is posted on EventBus to any
        // subscriber of that type. Grids 2 to 7 repeat this pattern with their own list and
        // router.
        m_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick1(i);
                Log.d("OkHttp", "onItemClick: " + m_list1.get(i).getName());
                EventBus.getDefault().post(m_list1.get(i));
            }
        });
        // Grid 2 holds two items; its router maps them by label to which 0 and 1.
        for (int i = 0; i < m_image2.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name2[i], m_image2[i]);
            m_list2.add(gridItem);
        }
        m_adapter2 = new TypeAdapter(this, m_list2, R.layout.item_gridview_center);
        m_gridView2.setAdapter(m_adapter2);
        m_gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick2(i);
                EventBus.getDefault().post(m_list2.get(i));
            }
        });
        // Grid 3 holds two items, filled the same way.
        for (int i = 0; i < m_image3.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name3[i], m_image3[i]);
            m_list3.add(gridItem);
        }
        m_adapter3 = new TypeAdapter(this, m_list3, R.layout.item_gridview_center);
        m_gridView3.setAdapter(m_adapter3);
        m_gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick3(i);
                EventBus.getDefault().post(m_list3.get(i));
            }
        });
        // Grid 4 is the section that loadData and the showJR handler hide when m_isShow is 0. Its
        // adapter and listener are set either way, so showing it again later needs no rebuild.
        for (int i = 0; i < m_image4.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name4[i], m_image4[i]);
            m_list4.add(gridItem);
        }
        m_adapter4 = new TypeAdapter(this, m_list4, R.layout.item_gridview_center);
        m_gridView4.setAdapter(m_adapter4);
        m_gridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick4(i);
                EventBus.getDefault().post(m_list4.get(i));
            }
        });
        // Grid 5 holds three items.
        for (int i = 0; i < m_image5.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name5[i], m_image5[i]);
            m_list5.add(gridItem);
        }
        m_adapter5 = new TypeAdapter(this, m_list5, R.layout.item_gridview_center);
        m_gridView5.setAdapter(m_adapter5);
        m_gridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick5(i);
                EventBus.getDefault().post(m_list5.get(i));
            }
        });
        // Grid 6 holds three items; its router opens a detail screen rather than AllTypeActivity.
        for (int i = 0; i < m_image6.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name6[i], m_image6[i]);
            m_list6.add(gridItem);
        }
        m_adapter6 = new TypeAdapter(this, m_list6, R.layout.item_gridview_center);
        m_gridView6.setAdapter(m_adapter6);
        m_gridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick6(i);
                EventBus.getDefault().post(m_list6.get(i));
            }
        });

        // Grid 7 holds three items and is the last section. Its wrapper height also feeds the
        // bottom padding in onScrollChanged.
        for (int i = 0; i < m_image7.length; i++) {
            GridItemTool gridItem = new GridItemTool(m_name7[i], m_image7[i]);
            m_list7.add(gridItem);
        }
        m_adapter7 = new TypeAdapter(this, m_list7, R.layout.item_gridview_center);
        m_gridView7.setAdapter(m_adapter7);
        m_gridView7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                OnClick7(i);
                EventBus.getDefault().post(m_list7.get(i));
            }
        });

        // Section 1 starts right after the header, at the m_layoutTop height plus the m_view
        // height. The type tab and the floating tab share each target.
        m_layoutType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight());
            }
        });
        m_layoutSuspend1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight());
            }
        });
        // Section 2 adds grid wrapper 1 and then 5 pixels. The thresholds in onScrollChanged use
        // the same sums without the 5, so a tapped tab lands just past its own threshold and
        // becomes the highlighted one.
        m_layoutType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + 5);
            }
        });
        m_layoutSuspend2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + 5);
            }
        });
        // Section 3 also adds one m_layout height and grid wrapper 2. Example: top 400, m_view 20,
        // wrapper 1 300, m_layout 10 and wrapper 2 200 give 400+20+300+10+200+5 = 935.
        m_layoutType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * 1 + m_layoutGridView2.getHeight() + 5);
            }
        });
        m_layoutSuspend3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * 1 + m_layoutGridView2.getHeight() + 5);
            }
        });
        // Section 4 uses a fixed multiplier of 2 for m_layout with no num term. Only the sections
        // after it are shifted when it is hidden.
        m_layoutType4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * 2 + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + 5);
            }
        });
        m_layoutSuspend4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * 2 + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + 5);
            }
        });
        // From section 5 on, the m_layout count is reduced by num. With section 4 hidden (num 1),
        // the multiplier drops from 3 to 2, while wrapper 4's height is still added as currently
        // measured.
        m_layoutType5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (3 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + 5);
            }
        });
        m_layoutSuspend5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (3 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + 5);
            }
        });
        // Section 6 uses (4 - num) m_layout heights plus wrappers 1 to 5.
        m_layoutType6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (4 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + 5);
            }
        });
        m_layoutSuspend6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (4 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + 5);
            }
        });
        // Section 7 uses (5 - num) m_layout heights plus wrappers 1 to 6. onScrollChanged tests
        // this sum first.
        m_layoutType7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (5 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + 5);
            }
        });
        m_layoutSuspend7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_ScrollView.scrollTo(0, m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (5 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight() + 5);
            }
        });
    }

    /**
     * Applies the section 4 visibility from m_isShow when data loads, using the same rule and num
     * values as the showJR handler, then calls the base class's updateSuccessView.
     */
    @Override
    protected void loadData() {
        if (m_application.m_isShow == 0) {
            m_layoutType4.setVisibility(View.GONE);
            m_layoutSuspend4.setVisibility(View.GONE);
            m_layoutJR.setVisibility(View.GONE);
            m_gridView4.setVisibility(View.GONE);
            num = 1;
        } else {
            m_layoutType4.setVisibility(View.VISIBLE);
            m_layoutSuspend4.setVisibility(View.VISIBLE);
            m_layoutJR.setVisibility(View.VISIBLE);
            m_gridView4.setVisibility(View.VISIBLE);
            num = 0;
        }
        updateSuccessView();
    }

    /**
     * Runs on every vertical scroll change of m_ScrollView. It resets the bottom padding and shows
     * the floating bar only once y passes the header. It then tests y against each section start
     * from the last section to the first, so the deepest start passed wins. That tab is centred by
     * setCurrentTab and styled by OnClickTypeN.
     */
    @Override
    public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
        // bottom padding lets the last section scroll up under the floating tab bar
        m_layoutScroview.setPadding(0, 0, 0, getWindowManager().getDefaultDisplay().getHeight() - m_scrowviewType.getHeight() - m_layoutGridView7.getHeight() - m_layout.getHeight() - m_layoutTitle.getHeight() - MyApplication.m_nHeight + 5);
        // The test is strict, so at exactly the header height the bar stays hidden.
        if (y > m_layoutTop.getHeight() + m_view.getHeight()) {
            m_layoutSuspend.setVisibility(View.VISIBLE);
        } else {
            m_layoutSuspend.setVisibility(View.GONE);
        }
        // Each threshold equals that tab's click target minus 5. With the numbers used for section
        // 3 above, y = 931 passes the section 3 start of 930, and it selects tab 3 as long as it
        // stays below the section 4 start.
        if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (5 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight() + m_layoutGridView6.getHeight()) {
            setCurrentTab(m_layoutSuspend7);
            OnClickType7();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (4 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight() + m_layoutGridView5.getHeight()) {
            setCurrentTab(m_layoutSuspend6);
            OnClickType6();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * (3 - num) + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight() + m_layoutGridView4.getHeight()) {
            setCurrentTab(m_layoutSuspend5);
            OnClickType5();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * 2 + m_layoutGridView2.getHeight() + m_layoutGridView3.getHeight()) {
            setCurrentTab(m_layoutSuspend4);
            OnClickType4();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight() + m_layout.getHeight() * 1 + m_layoutGridView2.getHeight()) {
            setCurrentTab(m_layoutSuspend3);
            OnClickType3();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight() + m_layoutGridView1.getHeight()) {
            setCurrentTab(m_layoutSuspend2);
            OnClickType2();
        } else if (y > m_layoutTop.getHeight() + m_view.getHeight()) {
            setCurrentTab(m_layoutSuspend1);
            OnClickType1();
        }
    }

    /**
     * Marks floating tab 1 as current: a blue label and a visible underline. Every other label is
     * set to tvc3 and every other underline to INVISIBLE, which keeps its space so tab widths and
     * positions do not shift. OnClickType2 to 7 apply the same pattern for their own index.
     */
    private void OnClickType1() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend1.setVisibility(View.VISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend2.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);

    }

    /**
     * Selects floating tab 2 and clears the other six.
     */
    private void OnClickType2() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend2.setVisibility(View.VISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects floating tab 3 and clears the other six.
     */
    private void OnClickType3() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend2.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend3.setVisibility(View.VISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects floating tab 4 and clears the other six.
     */
    private void OnClickType4() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend2.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend4.setVisibility(View.VISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects floating tab 5 and clears the other six.
     */
    private void OnClickType5() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend2.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend5.setVisibility(View.VISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects floating tab 6 and clears the other six.
     */
    private void OnClickType6() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend2.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend6.setVisibility(View.VISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend7.setVisibility(View.INVISIBLE);
    }

    /**
     * Selects floating tab 7 and clears the other six.
     */
    private void OnClickType7() {
        m_textSuspend1.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend1.setVisibility(View.INVISIBLE);
        m_textSuspend2.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend2.setVisibility(View.INVISIBLE);
        m_textSuspend3.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend3.setVisibility(View.INVISIBLE);
        m_textSuspend4.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend4.setVisibility(View.INVISIBLE);
        m_textSuspend5.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend5.setVisibility(View.INVISIBLE);
        m_textSuspend6.setTextColor(getResources().getColor(R.color.tvc3));
        m_imageSuspend6.setVisibility(View.INVISIBLE);
        m_textSuspend7.setTextColor(getResources().getColor(R.color.blue));
        m_imageSuspend7.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when MyApplication reports a logged-in user. Otherwise it starts LoginActvity
     * with mark=login and returns false, so a caller should skip its own navigation on false.
     */
    private boolean IsLogin() {
        boolean flag = true;
        if (!m_application.IsLogin()) {
            Intent intent = new Intent(m_context, LoginActvity.class);
            intent.putExtra("mark", "login");
            jumpActivity(intent);
            flag = false;
        }
        return flag;
    }

    /**
     * Routes a tap in grid 1 by the trimmed label of the tapped item, not by its position. The
     * three labels open PolicyActivity with which 0, 1 or 2, matching their order in m_name1; a
     * label that matches no branch opens nothing.
     */
    private void OnClick1(int nType) {
        String str = "";
        str = m_list1.get(nType).getName().toString().trim();
        if (str != null) {
            if (str.equals("政策快讯")) {
                Intent intent = new Intent(m_context, PolicyActivity.class);
                intent.putExtra("which", 1);
                jumpActivity(intent);
            } else if (str.equals("申报通知")) {
                Intent intent = new Intent(m_context, PolicyActivity.class);
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (str.equals("政策解读")) {
                Intent intent = new Intent(m_context, PolicyActivity.class);
                intent.putExtra("which", 2);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Both labels open AllTypeActivity with the same title. which is 0 for the first entry of
     * m_name2 and 1 for the second, so the index follows the array order rather than the order of
     * the branches here.
     */
    private void OnClick2(int nType) {
        String str = "";
        str = m_list2.get(nType).getName().toString().trim();
        if (str != null) {
            Intent intent = new Intent();
            if (str.equals("众筹项目")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "众创空间");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            } else if (str.equals("众包服务")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "众创空间");
                intent.putExtra("which", 0);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Grid 3 labels open AllTypeActivity under one shared title, with which 0 for the first label
     * and 1 for the second. The Intent is built before matching but is started only when a label
     * matches.
     */
    private void OnClick3(int nType) {
        String str = "";
        str = m_list3.get(nType).getName().toString().trim();
        if (str != null) {
            Intent intent = new Intent();
            if (str.equals("双创项目")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "双创成果");
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (str.equals("创新产品")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "双创成果");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Grid 4 maps its three labels to which 0, 1 and 2 under one shared title, in m_name4 order.
     * It can only be tapped while grid 4 is visible.
     */
    private void OnClick4(int nType) {
        String str = "";
        str = m_list4.get(nType).getName().toString().trim();
        if (str != null) {
            Intent intent = new Intent();
            if (str.equals("融资需求")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "金融服务");
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (str.equals("金融产品")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "金融服务");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            } else if (str.equals("金融机构")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "金融服务");
                intent.putExtra("which", 2);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Grid 5 uses the same mapping shape: which 0 to 2 in m_name5 order, under one shared title.
     */
    private void OnClick5(int nType) {
        String str = "";
        str = m_list5.get(nType).getName().toString().trim();
        Intent intent = new Intent();
        if (str != null) {
            if (str.equals("服务产品")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "服务市场");
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (str.equals("技术需求")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "服务市场");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            } else if (str.equals("科技成果")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "服务市场");
                intent.putExtra("which", 2);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Opens JiDiDetailActivity with baseName and which extras. The branch order differs from
     * m_name6, and matching is by label: the array's second label gets which 1 and its third gets
     * which 2, so which always equals the array position.
     */
    private void OnClick6(int nType) {
        String str = "";
        str = m_list6.get(nType).getName().toString().trim();
        if (str != null) {
            Intent intent = new Intent();
            if (str.equals("基地简介")) {
                intent.setClass(m_context, JiDiDetailActivity.class);
                intent.putExtra("baseName", "双创基地");
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (str.equals("基地空间")) {
                intent.setClass(m_context, JiDiDetailActivity.class);
                intent.putExtra("baseName", "双创基地");
                intent.putExtra("which", 2);
                jumpActivity(intent);
            } else if (str.equals("基地动态")) {
                intent.setClass(m_context, JiDiDetailActivity.class);
                intent.putExtra("baseName", "双创基地");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Grid 7 uses which 0 to 2 in m_name7 order. which 1 is the same destination as the fourth
     * shortcut image.
     */
    private void OnClick7(int nType) {
        String str = "";
        str = m_list7.get(nType).getName().toString().trim();
        if (str != null) {
            Intent intent = new Intent();
            if (str.equals("人才库")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "项目孵化");
                intent.putExtra("which", 0);
                jumpActivity(intent);
            } else if (str.equals("创业导师库")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "项目孵化");
                intent.putExtra("which", 1);
                jumpActivity(intent);
            } else if (str.equals("企业资源库")) {
                intent.setClass(m_context, AllTypeActivity.class);
                intent.putExtra("title", "项目孵化");
                intent.putExtra("which", 2);
                jumpActivity(intent);
            }
        }
    }

    /**
     * Centres the given tab by scrolling so its left edge sits at (screenWidth - tabWidth) / 2.
     * Example: a 1080 screen and a tab 200 wide at left 900 give 440 and a target x of 460. Tabs
     * near the start give a negative x, which HorizontalScrollView clamps to 0. The same x goes to
     * both strips, so their tabs must sit at the same positions.
     */
    public void setCurrentTab(LinearLayout View) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int middleLeftPosition = (screenWidth - View.getWidth()) / 2;
        int currentTabScrollPosition = 0;
        currentTabScrollPosition = View.getLeft() - middleLeftPosition;
        m_scrowviewSuspend.smoothScrollTo(currentTabScrollPosition, 0);
        m_scrowviewType.smoothScrollTo(currentTabScrollPosition, 0);

    }

    /**
     * Adapter for one section grid. It keeps the list reference it was given rather than a copy,
     * so the grid shows whatever that list holds. Item ids are positions, which the click
     * listeners use to index their own list.
     */
    public class TypeAdapter extends BaseAdapter {
        private List<GridItemTool> list;
        private LayoutInflater layoutInflater;
        private Context context;
        private int resId;

        public TypeAdapter(Context context, List<GridItemTool> list, int resource) {
            this.list = list;
            this.context = context;
            // The inflater comes from the given context; each cell is inflated from resId, the
            // item layout that initViews passes in.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resId = resource;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled view when one is given. Its child views are kept in a ViewHolder
         * stored as the view's tag, so findViewById runs only when a cell is first inflated.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = layoutInflater.inflate(resId, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) view.findViewById(R.id.img_mine);
                holder.name = (TextView) view.findViewById(R.id.text_mine);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(list.get(i).getName());
            // Finds the icon by its name among this package's mipmap resources. getIdentifier
            // returns 0 when no resource has that name.
            int id = getResources().getIdentifier(list.get(i).getImage(), "mipmap", getPackageName());
            holder.imageView.setImageResource(id);
            return view;
        }

        /**
         * Caches the icon and label views of one inflated cell.
         */
        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }
}
