/*
 * Hosts a two-page ViewPager of favorites, with the organization list fragment at page 0 and the
 * service list fragment at page 1. initVariables fills m_listFragment, and MyFragmentPagerAdapter
 * serves pages straight from that list, so it has to be filled before the pager asks for pages.
 * Header tab clicks and swipes both lead to setPageSelected, which records m_nIndex and restyles
 * the two tabs. The title bar's right image then sends an edit request to whichever fragment
 * m_nIndex points at.
 */
package cn.galvorix.activity.homePage.server;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyServerCollectActivity extends BaseActivity
{
    /**
     * Pages in pager order. action_Right1Image casts each entry by its position, so the order here
     * must match the casts there.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * Index of the page currently shown. Only setPageSelected writes it.
     */
    private int m_nIndex = 0;
    private TextView m_textServer;
    private LinearLayout m_layoutServer;
    private TextView m_textOrg;
    private LinearLayout m_layoutOrg;
    private ImageView m_lineServer, m_lineOrg;
    private ViewPager m_viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("我的收藏");
        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);
        updateSuccessView();
        m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);//服务切换按钮
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_lineServer = (ImageView) findViewById(R.id.line_server);
        m_layoutOrg = (LinearLayout) findViewById(R.id.layout_org);//组织切换按钮
        m_textOrg = (TextView) findViewById(R.id.text_org);
        m_lineOrg = (ImageView) findViewById(R.id.line_org);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        // The organization tab maps to page 0 and the service tab to page 1, matching the order in
        // m_listFragment.
        m_layoutOrg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutServer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_viewPager.setCurrentItem(1);
            }
        });
        // Tab clicks only change the current item. Tab styling happens in the page-change
        // callback, so swipes and clicks share one path.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);

    }

    @Override
    protected void initVariables()
    {
        MyServerCollectListOrgFragment organizationList = new MyServerCollectListOrgFragment();
        m_listFragment.add(organizationList);
        MyServerCollectListFragment footBallList = new MyServerCollectListFragment();
        m_listFragment.add(footBallList);
    }

    @Override
    public void action_Right1Image(View v)
    {
        // Each cast relies on the fragment type added at that index in initVariables. Any other
        // index does nothing.
        if (m_nIndex == 0)//组织编辑操作
        {
            ((MyServerCollectListOrgFragment) m_listFragment.get(m_nIndex)).setVisible();
        } else if (m_nIndex == 1)//服务编辑操作
        {
            ((MyServerCollectListFragment) m_listFragment.get(m_nIndex)).setVisible();
        }
    }


    @Override
    protected void loadData()
    {
        // When the pager is already on page 0, setting item 0 does not fire onPageSelected.
        // setPageSelected is therefore called directly so the organization tab is styled on first
        // display.
        this.m_layoutOrg.performClick();//打开界面时默认选中组织
        setPageSelected(0);
    }

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_my_server_collect_list;
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageSelected(int arg0)
        {
            setPageSelected(arg0);
        }
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {

        public MyFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount()
        {
            return m_listFragment.size();
        }
    }

    /**
     * Resets both tabs to unselected, with tvc6 text and a hidden underline, then highlights the
     * chosen tab in red with its line visible. A position other than 0 or 1 leaves both tabs plain
     * but is still stored in m_nIndex.
     */
    private void setPageSelected(int position)
    {
        m_nIndex = position;
        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        m_textOrg.setSelected(false);
        m_textOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOrg.setVisibility(View.INVISIBLE);
        m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
        switch (position)
        {
            case 0://组织

                m_textOrg.setSelected(true);
                m_textOrg.setTextColor(getResources().getColor(R.color.red));
                m_lineOrg.setVisibility(View.VISIBLE);
                m_lineOrg.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case 1://服务
                m_textServer.setSelected(true);
                m_textServer.setTextColor(getResources().getColor(R.color.red));
                m_lineServer.setVisibility(View.VISIBLE);
                m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
                break;
        }

    }
}
