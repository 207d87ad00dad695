/*
 * Shows an organisation's detail screen as three swipeable tabs (services, organisation, cases),
 * each a fragment that receives the organisation id from the launching intent, plus a favourite
 * toggle. The tab headers call setCurrentItem on the ViewPager, and the pager's page-change
 * listener calls setPageSelected to restyle the headers, so the highlight follows both taps and
 * swipes. The favourite flag starts from the intent's "isCollect" extra and changes only after the
 * server replies. It is handed back to the caller as the activity result when the screen is
 * cancelled. Favourite requests need a logged-in user; otherwise the login screen is opened and no
 * request is sent.
 */
package cn.galvorix.activity.homePage.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IServerResource;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ServerOrgEntity;
import cn.galvorix.viewModel.UtilModel;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ServerOrgActivity extends BaseActivity
{
    protected ImageView  m_imageHead;
    private LinearLayout m_layoutServer;
    public LinearLayout  layoutContact;
    private LinearLayout m_layoutOrg;
    private LinearLayout m_layoutCase;
    private TextView     m_textServer;
    private ImageView    m_lineServer;
    private TextView     m_textOrg;
    private ImageView    m_lineOrg;
    private TextView     m_textCase;
    private ImageView    m_lineCase;

    private ViewPager              m_viewPager;
    /**
     * The three tab fragments in tab order: 0 services, 1 organisation, 2 cases. The pager adapter
     * reads this list directly, so its order defines the indices used by the header click handlers
     * and by setPageSelected.
     */
    private List<Fragment>         m_listFragment = new ArrayList<Fragment>();
    /**
     * Organisation id from the "uid" extra, passed to each fragment as "id" and used as the
     * favourite target. getStringExtra returns null when the extra is absent, replacing this ""
     * default.
     */
    private String                 m_szOrgId = "";
    private String                 m_szOrgName = "";
    private ServerOrgEntity        m_orgModel;
    private MyApplication          m_application;
    protected TextView             m_textOrgName;
    private LinearLayout           m_layoutFavorite;
    public ImageView               m_imageFavorite;
    /**
     * Whether the organisation is currently a favourite. It chooses between delete and add on tap
     * and picks the star image in updateFavorite. It is public, so code outside this class can
     * read or change it.
     */
    public boolean                 m_bIsCollection;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate so the map SDK is ready before the base class starts building
        // the screen.
        SDKInitializer.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_server_company;
    }

    @Override
    protected void initVariables()
    {
        m_orgModel = new ServerOrgEntity();
        m_application = (MyApplication)getApplication();
        m_szOrgId = getIntent().getStringExtra("uid");
        m_szOrgName = getIntent().getStringExtra("orgname");
        // Defaults to not collected when the caller passes no "isCollect" extra.
        m_bIsCollection = getIntent().getBooleanExtra("isCollect", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("机构详情");
        m_imageHead = (ImageView)findViewById(R.id.image_head);
        m_layoutServer = (LinearLayout)findViewById(R.id.layout_server);
        layoutContact = (LinearLayout)findViewById(R.id.layout_contact);
        m_layoutFavorite = (LinearLayout)findViewById(R.id.layout_favorite);
        m_textServer = (TextView)findViewById(R.id.text_server);
        m_lineServer = (ImageView)findViewById(R.id.line_server);
        m_layoutOrg = (LinearLayout)findViewById(R.id.layout_org);
        m_textOrg = (TextView)findViewById(R.id.text_org);
        m_lineOrg = (ImageView)findViewById(R.id.line_org);
        m_layoutCase = (LinearLayout)findViewById(R.id.layout_case);
        m_textCase = (TextView)findViewById(R.id.text_case);
        m_lineCase = (ImageView)findViewById(R.id.line_case);
        m_imageFavorite = (ImageView)findViewById(R.id.image_favorite);
        m_textOrgName = (TextView)findViewById(R.id.text_orgname);

        // 切换收藏状态
        m_layoutFavorite.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The tap only starts a request; the flag itself flips later, inside the request
                // callbacks, once the server has answered.
                if (m_bIsCollection)
                {
                    DeleteFavorite();
                }
                else
                {
                    AddFavorite();
                }
            }
        });

        m_viewPager = (ViewPager)getViewById(R.id.m_viewpager);
        // 跳转到服务页面
        m_layoutServer.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_viewPager.setCurrentItem(0);
            }
        });
        // 跳转到机构页面
        m_layoutOrg.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_viewPager.setCurrentItem(1);
            }
        });
        // 跳转到案例页面
        m_layoutCase.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                m_viewPager.setCurrentItem(2);
            }
        });

        // Each fragment gets its own Bundle carrying the same organisation id under "id", which
        // the fragments read during their own setup.
        ServerOrgServerFragment orgServerFragment = new ServerOrgServerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", m_szOrgId);
        orgServerFragment.setArguments(bundle);
        m_listFragment.add(orgServerFragment);

        ServerOrgFragment orgFragment = new ServerOrgFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("id", m_szOrgId);
        orgFragment.setArguments(bundle1);
        m_listFragment.add(orgFragment);

        ServerOrgCaseNewFragment orgCaseFragment = new ServerOrgCaseNewFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("id", m_szOrgId);
        orgCaseFragment.setArguments(bundle2);
        m_listFragment.add(orgCaseFragment);

        // Swipes reach setPageSelected through this listener, keeping the header styling in step
        // with the visible page.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Syncs the star icon with m_bIsCollection: the selected image when collected, the plain one
     * otherwise. Call it after every change to the flag.
     */
    public void updateFavorite()
    {
        if (m_bIsCollection)
        {
            m_imageFavorite.setImageResource(R.mipmap.server_collect_sel);
        }
        else
        {
            m_imageFavorite.setImageResource(R.mipmap.server_collect);
        }
    }

    // 添加收藏
    private void AddFavorite()
    {
        // A logged-out user is sent to the login screen and the flag stays unchanged; the user
        // must tap again after logging in.
        if (!m_application.IsLogin())
        {
            jumpActivity(new Intent(this, LoginActvity.class));
        }
        else
        {
            IServerResource serverResource = UtilHttpRequest.getIServerResource();
            // Sends the organisation id with the type tag "agency" and the shared session id.
            Call<Object> call = serverResource.AddFavorite(m_szOrgId, "agency", MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack()
            {

                @Override
                public void onSuccess(Map<String, String> result)
                {
                    if (result != null)
                    {
                        String ret = result.get("ret");
                        if (ret.equals("ok"))
                        {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                        else if (ret.equals("exist"))
                        {
                            m_bIsCollection = true;
                            updateFavorite();
                        }
                    }
                }

                // On failure the flag and icon stay as they were.
                @Override
                public void onFailure(String strResult)
                {

                }
            });
        }
    }

    // 取消收藏
    private void DeleteFavorite()
    {

        // Same login gate as AddFavorite.
        if (!((MyApplication)getApplication()).IsLogin())
        {
            jumpActivity(new Intent(this, LoginActvity.class));
        }
        else
        {
            IServerResource serverResource = UtilHttpRequest.getIServerResource();
            Call<Object> call = serverResource.DeleteFavorite(m_szOrgId, MyApplication.m_szSessionId);
            UtilModel.FetchMap(this, call, new ResultStringCallBack()
            {

                @Override
                public void onSuccess(Map<String, String> result)
                {
                    if (result != null)
                    {
                        String ret = result.get("ret");
                        // Only "ok" clears the flag; any other reply leaves the organisation shown
                        // as a favourite.
                        if (ret.equals("ok"))
                        {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }
                }

                @Override
                public void onFailure(String strResult)
                {

                }
            });
        }

    }


    @Override
    protected void loadData()
    {
        // The click sets the pager to page 0. ViewPager does not report onPageSelected for the
        // page it already shows, so the headers are styled explicitly with setPageSelected(0).
        m_layoutServer.performClick();
        setPageSelected(0);
        updateSuccessView();
    }

    /**
     * Resets all three headers to grey text with hidden underlines, then highlights the one at
     * arg0. For example, arg0 = 1 turns only the organisation text red and shows its underline. A
     * value outside 0 to 2 leaves all three unhighlighted.
     */
    private void setPageSelected(int arg0)
    {
        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        m_textCase.setSelected(false);
        m_textCase.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCase.setVisibility(View.INVISIBLE);
        m_lineCase.setBackgroundColor(getResources().getColor(R.color.red));

        if (arg0 == 0)
        {
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        }
        else
            if (arg0 == 1)
            {
                m_textOrg.setSelected(true);
                m_textOrg.setTextColor(getResources().getColor(R.color.red));
                m_lineOrg.setVisibility(View.VISIBLE);
                m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
            }
            else
                if (arg0 == 2)
                {
                    m_textCase.setSelected(true);
                    m_textCase.setTextColor(getResources().getColor(R.color.red));
                    m_lineCase.setVisibility(View.VISIBLE);
                    m_lineCase.setBackgroundColor(getResources().getColor(R.color.red));
                }
    }

    @Override
    public void onBtnCancel()
    {
        Intent jumpInent = new Intent();
        // Returns the current favourite state so the caller can refresh its own copy after this
        // screen closes.
        jumpInent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, jumpInent);
        super.onBtnCancel();
    }



    /**
     * 构造适配器
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Serves the prebuilt fragments by position, so getCount equals the size of
         * m_listFragment, which is 3 after initViews.
         */
        public MyFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0)
        {
            return m_listFragment.get(arg0);
        }

        @Override
        public int getCount()
        {
            return m_listFragment.size();
        }

    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        public void onPageScrollStateChanged(int arg0)
        {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        /**
         * Called for swipes and for setCurrentItem changes from the header taps alike.
         */
        public void onPageSelected(int arg0)
        {
            setPageSelected(arg0);
        }
    }
}
