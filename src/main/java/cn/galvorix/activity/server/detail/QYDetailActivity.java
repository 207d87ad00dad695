/*
 * Shows the detail page of one enterprise, identified by the "uid" intent extra, and lets a
 * logged-in user add it to or remove it from favourites, or open a chat with its creator.
 * FetDetail loads the record into m_detail, then UpdateUI fills the header, sets the favourite
 * flag from the server's value and builds the two tabs. m_bIsCollection is the shared state:
 * UpdateUI seeds it, and the add and delete callbacks change it only when the server replies with
 * a matching "ret" value. Each of those changes is followed by updateFavorite so the icon and
 * label match the flag. Both bottom actions send a user who is not logged in to the login screen
 * instead.
 */
package cn.galvorix.activity.server.detail;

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
import cn.galvorix.activity.server.fragment.QYIntroduceFragment;
import cn.galvorix.activity.server.fragment.SimpleWebFragment;
import cn.galvorix.adapter.MyFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.roundImage.RoundedImageView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class QYDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until the detail request succeeds; msg and UpdateUI both read it.
     */
    public ServerOrgEntity m_detail;
    private MyApplication m_application;
    /**
     * Enterprise id taken from the "uid" extra; it is sent with the detail request and with both
     * favourite requests.
     */
    private String m_baseId;

    private LinearLayout m_lLBottom;
    private LinearLayout m_lLOnLineAsk, m_lLStore;
    private ImageView m_ivStore, m_ivPic;
    private RoundedImageView m_ivLogo;
    private TextView m_tvStore, m_tvName;
    /**
     * Decides which request the favourite button sends: true sends a delete, false sends an add.
     */
    private boolean m_bIsCollection;

    private ViewPager m_viewPager;
    private List<Fragment> listFragments;
    private List<String> listTitles;
    private TabLayout m_tabLayout;
    private MyFragmentAdapter fragmentPagerAdapter;
    private BaseActivity m_context;

    @Override
    public int getMainLayout() {
        return R.layout.activity_qydetail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_application = (MyApplication) getApplication();
        m_baseId = getIntent().getStringExtra("uid");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("企业之窗详情");
        m_lLBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        m_lLOnLineAsk = (LinearLayout) findViewById(R.id.ll_online_ask);
        m_lLStore = (LinearLayout) findViewById(R.id.ll_store);
        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_tvStore = (TextView) findViewById(R.id.tv_store);
        m_tvName = (TextView) findViewById(R.id.tv_name);

        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        m_tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        m_ivPic = (ImageView) findViewById(R.id.iv_pic);
        m_ivLogo = (RoundedImageView) findViewById(R.id.iv_logo);

        // Only these two rows get click handling; onClick routes them by view id.
        m_lLStore.setOnClickListener(this);
        m_lLOnLineAsk.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        FetDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_store:
                store();
                break;
            case R.id.ll_online_ask:
                msg();
                break;
        }
    }

    /**
     * Example: a logged-in user on a page already marked as favourite (flag true) triggers
     * DeleteFavorite; the flag changes only after the server answers.
     */
    private void store() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else if (m_bIsCollection) {
            DeleteFavorite();
        } else {
            AddFavorite();
        }
    }

    private void msg() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            // If the detail has not loaded, m_detail is null and reading createUser throws; the
            // catch turns the tap into a no-op instead of a crash.
            long ulUserID;
            try {
                ulUserID = m_detail.createUser;
            } catch (Exception e) {
                return;
            }
            // Opens a conversation with the user id of the record's creator.
            CMTool.jumpContact(m_context, ulUserID);
        }
    }

    /**
     * 添加收藏
     */
    private void AddFavorite() {

        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            // The favourite is stored under the "agency" type together with the current session
            // id.
            Call<Object> call = iServerResource.AddFavorite(m_baseId, "agency",
                    MyApplication.m_szSessionId);

            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String result = map.get("ret");
                        // Both "ok" and "exist" end with the item shown as favourited, so a
                        // duplicate add still brings the UI in line with the server. Any other
                        // value leaves the flag and the button unchanged.
                        if (result.equals("ok")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (result.equals("exist")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                // A failed request leaves the flag and the button as they were, with no message.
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
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            IServerResource iServerResource = UtilHttpRequest.getIServerResource();
            Call<Object> call = iServerResource.DeleteFavorite(m_baseId,
                    MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {

                @Override
                public void onSuccess(Map<String, String> map) {
                    // Only an "ok" reply clears the flag; any other reply keeps the item shown as
                    // favourited.
                    if ((map != null) && (map.get("ret").equals("ok"))) {
                        m_bIsCollection = false;
                        updateFavorite();
                    }
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
    }

    /**
     * Sets the icon and text of the favourite button from m_bIsCollection; run after each change
     * to the flag.
     */
    public void updateFavorite() {
        if (m_bIsCollection) {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    /**
     * 服务机构详情
     */
    private void FetDetail() {

        IServerResource iServerResource = UtilHttpRequest.getIServerResource();
        Call<ServerOrgEntity> call = iServerResource.FetchFwtOrgDetail(m_baseId, MyApplication.m_szSessionId);
        // A failed load shows the error view, whose tap loads the detail again.
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object obj) {
                m_detail = (ServerOrgEntity) obj;

                UpdateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateErrorView();
            }
        });
    }

    private void UpdateUI() {

        ImageLoaderUtil.defaultImage(m_ivLogo, m_detail.image, R.mipmap.image_load);
        m_tvName.setText(StringUtils.checkEmpty(m_detail.base_Name));
        // Only the string "1" counts as favourited. Calling equals on the literal means a null
        // flag gives false instead of throwing.
        m_bIsCollection = "1".equals(m_detail.m_nIsCollection);
        updateFavorite();

        // Set before initTabAndViewPager, so the success-case content is in place before the tab
        // fragments are created.
        webStr = m_detail.spaceCase;

        initTabAndViewPager();
    }

    /**
     * 初始化tab和viewpager
     */
    private void initTabAndViewPager() {
        // Fragments and titles go into parallel lists; the adapter pairs them by index, so the
        // order of the two lists must match.
        listFragments = new ArrayList<>();
        listTitles = new ArrayList<>();

        Fragment fragment = new QYIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", "企业介绍");
        fragment.setArguments(bundle);
        listFragments.add(fragment);

        // The second tab shows the success cases; like the first, it gets its title through the
        // "title" argument.
        fragment = new SimpleWebFragment();
        bundle = new Bundle();
        bundle.putString("title", "成功案例");
        fragment.setArguments(bundle);
        listFragments.add(fragment);

        listTitles.add("企业介绍");
        listTitles.add("成功案例");

        for (String title : listTitles) {
            m_tabLayout.addTab(m_tabLayout.newTab().setText(title));
        }

        fragmentPagerAdapter = new MyFragmentAdapter(
                getSupportFragmentManager(), listFragments, listTitles);
        m_viewPager.setAdapter(fragmentPagerAdapter);
        // After this link, selecting a tab changes the page and swiping a page selects the tab.
        m_tabLayout.setupWithViewPager(m_viewPager);// 将TabLayout和ViewPager关联
        m_tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);

        // All three callbacks are empty, so changing pages has no side effects here.
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
