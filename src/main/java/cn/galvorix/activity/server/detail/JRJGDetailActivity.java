/*
 * Displays one investment-organization record, fetched by the "id" extra of the launching intent,
 * with a logo, a name, a favorite toggle, a contact button and a three-page tab strip.
 * initVariables reads the id, initViews binds the views and click handlers, and loadData starts
 * the fetch. The fetch's success callback stores the result in m_detail and fills the views, so
 * the views must be bound before the response arrives. The favorite state lives in
 * m_bIsCollection: it is set first from the fetched record and then changed only by server replies
 * to add or delete requests, with updateFavorite repainting the button each time.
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
import cn.galvorix.activity.server.fragment.GSJJFragment;
import cn.galvorix.activity.server.fragment.SimpleWebFragment;
import cn.galvorix.adapter.MyFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.view.roundImage.RoundedImageView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class JRJGDetailActivity extends BaseActivity implements View.OnClickListener {

    private BaseActivity m_context;

    private MyApplication m_application;

    /**
     * Record id from the launching intent, used both for the detail fetch and as the key for
     * adding and removing the favorite; it stays null if the extra is absent.
     */
    private String m_baseId;

    private LinearLayout m_lLBottom;

    private LinearLayout m_lLOnLineAsk;

    private LinearLayout m_lLStore;

    private ImageView m_ivStore;

    private TextView m_tvStore;

    private TextView m_tvName;

    /**
     * Whether the record is currently favorited. It decides in store() whether a tap adds or
     * deletes, and in updateFavorite() which icon and label are shown.
     */
    private boolean m_bIsCollection;

    private ImageView m_ivPic;

    private RoundedImageView m_ivLogo;

    /**
     * Null until the detail fetch succeeds; msg() and UpdateUI() read it.
     */
    public EntrepreneurInvestOrgListEntity m_detail;

    private ViewPager m_viewPager;

    private TabLayout m_tabLayout;

    private MyFragmentAdapter fragmentPagerAdapter;

    private List<String> listTitles;

    private List<Fragment> listFragments;


    @Override
    public int getMainLayout() {
        return R.layout.activity_jrjgdetail;
    }

    @Override
    protected void initVariables() {
        m_context = this;
        m_application = (MyApplication) getApplication();
        m_baseId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("金融机构详情");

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

        m_lLStore.setOnClickListener(this);
        m_lLOnLineAsk.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        FetDetail();
    }

    @Override
    public void onClick(View v) {
        // Only the favorite and contact rows are registered as listeners in initViews, so any
        // other id falls through with no action.
        switch (v.getId()) {
            case R.id.ll_store:
                store();
                break;
            case R.id.ll_online_ask:
                msg();
                break;
        }
    }

    private void store() {
        // Guests are sent to the login screen instead of toggling. A logged-in tap deletes when
        // the record is already favorited and adds otherwise.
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
            long creator;
            // If the detail has not arrived yet, m_detail is null, reading creator throws, and the
            // tap is ignored rather than opening a contact with no creator.
            try {
                creator = m_detail.creator;
            } catch (Exception e) {
                return;
            }

            CMTool.jumpContact(m_context,creator);
        }
    }

    private void AddFavorite() {
        if (!m_application.IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            // The add request sends "jrinvest" along with the id and session, while the delete
            // request sends only the id and session.
            Call<Object> call = UtilHttpRequest.getIServerResource().AddFavorite(m_baseId,
                    "jrinvest", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String szResult = map.get("ret");
                        // Both "ok" and "exist" mark the record as favorited, so a server that
                        // already holds the favorite still shows the filled icon. Any other reply,
                        // or a failure, leaves the flag and the button unchanged.
                        if (szResult.equals("ok")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        } else if (szResult.equals("exist")) {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }

    private void DeleteFavorite() {
        if (!((MyApplication) getApplication()).IsLogin()) {
            jumpActivity(new Intent(m_context, LoginActvity.class));
        } else {
            Call<Object> call = UtilHttpRequest.getIServerResource().DeleteFavorite(m_baseId,
                    MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack() {
                @Override
                public void onSuccess(Map<String, String> map) {
                    if (map != null) {
                        String szResult = map.get("ret");
                        // Only an "ok" reply clears the favorite; any other reply keeps the button
                        // in the favorited state.
                        if (szResult.equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            });
        }
    }

    /**
     * Pure view refresh driven by m_bIsCollection, so callers must set the flag before calling it.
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

    private void FetDetail() {
        Call<EntrepreneurInvestOrgListEntity> call = UtilHttpRequest.getIEntrepreneurResource().FetchInvestOrg(m_baseId,
                MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                // The record is stored before UpdateUI reads it, then the screen switches from
                // loading to content. On failure the error view is shown and m_detail stays null.
                m_detail = (EntrepreneurInvestOrgListEntity) obj;
                UpdateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String s) {
                updateErrorView();
            }
        });
    }

    private void UpdateUI() {
        ImageLoaderUtil.defaultImage(m_ivLogo, m_detail.pic, R.mipmap.image_load);
        m_tvName.setText(StringUtils.checkEmpty(m_detail.baseName));
        // An isCollection value of 1 means favorited; 0 or any other value shows the plain button.
        m_bIsCollection = m_detail.isCollection == 1 ? true : false;
        updateFavorite();

        // Copies the record's spaceCase text before the tab pages are created.
        webStr=m_detail.spaceCase;
        initTabAndViewPager();
    }




    /**
     * Builds three pages, one GSJJFragment and two SimpleWebFragment instances, each given its
     * title under the "title" argument key. The fragment list and the title list are parallel, so
     * index i of one matches index i of the other, and both must be kept in the same order.
     */
    private void  initTabAndViewPager(){

        listFragments = new ArrayList<>();
        listTitles = new ArrayList<>();

        Fragment gsjjFragment=new GSJJFragment();   //公司简介
        Bundle bundle1=new Bundle();
        bundle1.putString("title","公司简介");
        gsjjFragment.setArguments(bundle1);
        listFragments.add(gsjjFragment);

        Fragment cgalFragment=new SimpleWebFragment();   //成功案例
        Bundle bundle2=new Bundle();
        bundle2.putString("title","成功案例");
        cgalFragment.setArguments(bundle2);
        listFragments.add(cgalFragment);

        Fragment tzxqFragment=new SimpleWebFragment();   //投资详情
        Bundle bundle3=new Bundle();
        bundle3.putString("title","投资详情");
        tzxqFragment.setArguments(bundle3);
        listFragments.add(tzxqFragment);

        listTitles.add("公司简介");
        listTitles.add("成功案例");
        listTitles.add("投资详情");


        for (String mTitle : listTitles) {
            m_tabLayout.addTab(m_tabLayout.newTab().setText(mTitle));
        }

        // The adapter receives both lists, and setupWithViewPager then links tab taps and page
        // swipes in both directions.
        fragmentPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), listFragments, listTitles);
        m_viewPager.setAdapter(fragmentPagerAdapter);
        m_tabLayout.setupWithViewPager(m_viewPager);
        m_tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);
        // Every callback of this page-change listener is empty, so switching pages does nothing
        // beyond the tab sync.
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
