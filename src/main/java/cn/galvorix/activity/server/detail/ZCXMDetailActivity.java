/*
 * Shows the detail screen for one crowdfunding project, keyed by a base id taken from the
 * launching Intent. One request fetches the project, fills the header views and then builds two
 * tab pages: a web page for the overview and a list page for the rewards. The star row turns the
 * favourite on or off on the server, and the ask row opens a contact with the project's creator.
 * Users who are not logged in are sent to the login screen instead. The flag m_bIsCollection is
 * shared between these paths: it is set from the fetched detail, changed by add and delete
 * responses, and drawn by updateFavorite.
 */
package cn.galvorix.activity.server.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.server.fragment.ListFragment;
import cn.galvorix.activity.server.fragment.SimpleWebFragment;
import cn.galvorix.adapter.MyFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.FundingDetail;
import cn.galvorix.model.ZCHB;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.MyViewPager;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The activity is its own click listener and handles only the store row and the online-ask row.
 */
public class ZCXMDetailActivity extends BaseActivity implements View.OnClickListener {


    /* ----------------- Base ---------------------*/
    private Context m_context;

    private MyApplication m_myApplication;

    /* ----------------- Weight ---------------------*/
    private TabLayout m_tabLayout;

    private MyViewPager m_viewPager;

    private LinearLayout m_lLBottom;

    private LinearLayout m_lLOnLineAsk;

    private LinearLayout m_lLStore;

    private ImageView m_ivPic;

    private ImageView m_ivStore;

    private MyFragmentAdapter fragmentPagerAdapter;

    private TextView m_tvTitle,
            m_tvMoney,
            m_tvStatus,
            m_tv1,
            m_tv2,
            m_tv3,
            m_tvStore;

    /* ----------------- Data ---------------------*/
    private String m_baseId;

    /**
     * Stays false until the detail arrives, so a store click before loading finishes sends an add
     * request rather than a delete.
     */
    private boolean m_bIsCollection;

    /**
     * Null until FetDetail succeeds; msg() checks it before using the creator id.
     */
    private FundingDetail m_detail;

    /**
     * FragmentList
     **/
    private List<String> listTitles;

    private List<Fragment> listFragments;

    /**
     * Assigned only in updateUI, so it is null until the detail has loaded.
     */
    public List<ZCHB> m_list;

    @Override
    public int getMainLayout() {
        return R.layout.activity_zcxmdetail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_myApplication = (MyApplication) getApplication();
        // Read once, with the key "base_Id"; the value is passed as is to the detail request and
        // both favourite requests.
        m_baseId = getIntent().getStringExtra("base_Id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("众筹项目详情");

        m_lLBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        m_lLOnLineAsk = (LinearLayout) findViewById(R.id.ll_online_ask);
        m_lLStore = (LinearLayout) findViewById(R.id.ll_store);
        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_tvStore = (TextView) findViewById(R.id.tv_store);
        m_viewPager = (MyViewPager) findViewById(R.id.view_pager);
        m_tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        m_tv3 = (TextView) findViewById(R.id.tv_3);
        m_tv2 = (TextView) findViewById(R.id.tv_2);
        m_tv1 = (TextView) findViewById(R.id.tv_1);
        m_tvStatus = (TextView) findViewById(R.id.tv_status);
        m_tvMoney = (TextView) findViewById(R.id.tv_money);
        m_tvTitle= (TextView) findViewById(R.id.tv_title);
        m_ivPic = (ImageView) findViewById(R.id.iv_pic);
        // These are the only two views whose ids onClick handles.
        m_lLStore.setOnClickListener(this);
        m_lLOnLineAsk.setOnClickListener(this);


    }

    @Override
    protected void loadData() {
        // A single request runs; the tabs are not built until it succeeds.
        FetDetail();
    }

    @Override
    public void onClick(View view) {
        // Any other view id falls through and nothing happens.
        switch (view.getId()) {
            case R.id.ll_store:
                store();
                break;
            case R.id.ll_online_ask:
                msg();
                break;
        }
    }

    /**
     * 发起收藏
     */
    private void store() {
        // The login check comes before the toggle, so a logged-out click changes neither the flag
        // nor the icon.
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
            return;
        }
        // The current flag picks the request: true removes the favourite, false adds it.
        if (m_bIsCollection) {
            DeleteFavorite();
        } else {
            AddFavorite();
        }
    }

    /**
     * 发起对话
     **/
    private void msg() {
        // If the detail has not loaded yet, a logged-in click does nothing.
        if (!m_myApplication.IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else if (m_detail != null) {
            CMTool.jumpContact(this, m_detail.getId_Creator());
        }
    }

    /**
     * 发起收藏
     */
    private void AddFavorite() {
        // The login check is repeated here, so it also holds if this method is called from
        // somewhere other than store().
        if (!m_myApplication.IsLogin()) {
            jumpActivity(new Intent(m_context,LoginActvity.class));
        } else {
            // The request sends the project id, the fixed type label "众筹项目" and the current
            // session id.
            Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(m_baseId, "众筹项目", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (null != mapResult) {
                        String ret = mapResult.get("ret");
                        // "ok" and "exist" both end in the same state, because either way the
                        // server holds the favourite. Any other value leaves the flag and the icon
                        // unchanged.
                        if (ret.equals("ok")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (ret.equals("exist")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                // A failure is ignored, so the icon keeps its last state.
                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    /**
     * 取消收藏
     */
    private void DeleteFavorite() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context,LoginActvity.class));
            return;
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(m_baseId, MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> mapResult) {
                    if (null != mapResult) {
                        String ret = mapResult.get("ret");
                        // Only "ok" clears the flag; any other reply leaves it set to collected.
                        if (ret.equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String message) {

                }
            });
        }
    }

    /**
     * 收藏响应
     **/
    public void updateFavorite() {
        // Draws the icon and label from the flag alone. It runs after the detail loads and after
        // each accepted add or delete.
        if (m_bIsCollection) {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    /**
     * 获取详情
     **/
    private void FetDetail() {
        Call<FundingDetail> call = UtilHttpRequest.getIResource().FetchFunding(m_baseId, MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object object) {
                // The cast matches the Call<FundingDetail> type of the request.
                m_detail = (FundingDetail) object;
                updateUI();
                // updateSuccessView runs on both success and failure; on success it runs after the
                // views have been filled.
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                // On failure, the header views keep their layout defaults and no tabs are created.
                updateSuccessView();
            }
        });
    }

    /**
     * 更新UI
     **/
    private void updateUI() {

        ImageLoaderUtil.defaultImage(m_ivPic, m_detail.getLogo(), R.mipmap.image_load_ex);
        m_tvTitle.setText(StringUtils.checkEmpty(m_detail.getBase_Name()));

        // An empty target amount shows "¥ 0"; a value of "5000" shows "¥ 5000".
        m_tvMoney.setText(StringUtils.isEmpty(m_detail.getTargetAmount()) ?
                "¥ 0" :
                "¥ " + m_detail.getTargetAmount());

        m_tvStatus.setText(StringUtils.checkEmpty(m_detail.getStatusType()));

        // Both ends of the date range are formatted by CMTool and joined by a hyphen set between
        // full-width spaces.
        m_tv1.setText(CMTool.getYYYYMMDD1(m_detail.getStartTime()) + "　-　" + CMTool.getYYYYMMDD1(m_detail.getEndTime()));

        m_tv2.setText(StringUtils.checkEmpty(m_detail.getIndustryType()));

        m_tv3.setText(StringUtils.checkEmpty(m_detail.getAuthentication_Id()));

        // Only a value of exactly 1 counts as collected; 0 or any other number sets the flag to
        // false.
        m_bIsCollection = m_detail.getIsCollection() == 1;
        updateFavorite();

        webStr = m_detail.getBrief();

        m_list = m_detail.getList();

        // The tabs are built last, after the brief and the reward list have been stored.
        initTabAndViewPager();
    }

    /**
     * 项目概况 众筹回报
     */
    private void initTabAndViewPager() {
        // Both lists are created fresh on each call; this method runs once per successful detail
        // fetch.
        listFragments = new ArrayList<>();
        listTitles = new ArrayList<>();

        // Each page gets only a "title" argument. The fragment order has to match the order of
        // listTitles, because the adapter receives the two lists together.
        Fragment fragment1 = new SimpleWebFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("title", "项目概况");
        fragment1.setArguments(bundle1);
        listFragments.add(fragment1);

        Fragment fragment2 = new ListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("title", "众筹回报");
        fragment2.setArguments(bundle2);
        listFragments.add(fragment2);

        listTitles.add("项目概况");
        listTitles.add("众筹回报");

        // Adds one tab per title, in the same order as the pages.
        for (String title : listTitles) {
            m_tabLayout.addTab(m_tabLayout.newTab().setText(title));
        }

        fragmentPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), listFragments, listTitles);

        m_viewPager.setAdapter(fragmentPagerAdapter);

        // Links tab clicks and page swipes so each follows the other.
        m_tabLayout.setupWithViewPager(m_viewPager);

        m_tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);

        // All three callbacks are empty, so changing pages triggers no extra work.
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
