/*
 * Shows a detail screen with three fixed tabs, each backed by a fragment in a ViewPager. The
 * screen title comes from the "baseName" extra, and the tab that opens first comes from the
 * "which" extra. initVariables reads both extras, initViews builds the tabs and pager and then
 * selects the starting page, and loadData calls updateSuccessView without making any request.
 * Video playback from the JZVideoPlayer library gets the first chance at the back key, and all
 * players are released when the screen pauses.
 */
package cn.galvorix.activity.homePage.jidi;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jzvd.JZVideoPlayer;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.fragment.JiDiIntroFragment;
import cn.galvorix.activity.homePage.fragment.JiDiPolicyFragment;
import cn.galvorix.activity.homePage.fragment.Type2Fragment;
import cn.galvorix.adapter.MyFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class JiDiDetailActivity extends BaseActivity
{
    private ViewPager           m_viewPager;
    private List<Fragment>      listFragments;
    private MyFragmentAdapter   fragmentPagerAdapter;
    private Context             m_context;
    private String              m_title;
    private List<String>        listTitles;
    private TabLayout           m_tabLayout;
    /**
     * Index of the page to open first. It is 0 when the extra is absent, and with three pages the
     * useful values are 0 to 2.
     */
    private int                 m_which;

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_ji_di_detail;
    }

    @Override
    protected void initVariables()
    {
        m_title = getIntent().getStringExtra("baseName");
        m_which = getIntent().getIntExtra("which",0);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle(m_title);
        setResourceRight1Image(R.mipmap.icon_search);
        setShowRight1Image(false);

        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        m_tabLayout = (TabLayout) findViewById(R.id.tab_layout);


        initTabAndViewPager();
        // This must run after initTabAndViewPager, because the pager has no adapter before then.
        // ViewPager clamps an out-of-range index, so "which" = 5 opens the last tab, index 2.
        m_viewPager.setCurrentItem(m_which);
    }


    @Override
    protected void loadData()
    {
        updateSuccessView();
    }

    private void initTabAndViewPager()
    {

        // The fragment order must match listTitles below: index 0 is JiDiIntroFragment, 1 is
        // JiDiPolicyFragment and 2 is Type2Fragment. Each fragment also receives its own tab title
        // as the "title" argument.
        listFragments = new ArrayList<>();

        Fragment introFragment = new JiDiIntroFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("title","基地简介");
        introFragment.setArguments(bundle1);
        listFragments.add(introFragment);

        Fragment policyFragment = new JiDiPolicyFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("title","基地动态");
        policyFragment.setArguments(bundle2);
        listFragments.add(policyFragment);

        Fragment type2Fragment = new Type2Fragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("title","基地空间");
        type2Fragment.setArguments(bundle3);
        listFragments.add(type2Fragment);

        listTitles = new ArrayList<>();
        listTitles.add("基地简介");
        listTitles.add("基地动态");
        listTitles.add("基地空间");

        for (String title : listTitles){
            m_tabLayout.addTab(m_tabLayout.newTab().setText(title));
        }

        // The adapter gets the fragment list and the title list together, so page i shows
        // listFragments[i] under listTitles[i].
        fragmentPagerAdapter = new MyFragmentAdapter(getSupportFragmentManager(), listFragments, listTitles);
        m_viewPager.setAdapter(fragmentPagerAdapter);
        // setupWithViewPager links tab taps and page swipes in both directions. It also
        // repopulates the tab row from the adapter.
        m_tabLayout.setupWithViewPager(m_viewPager);
        m_tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);

        // Every callback is empty, so tab highlighting depends only on the TabLayout link made
        // above.
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state){}

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels){}

            @Override
            public void onPageSelected(int position){}
        });
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // The colour is reapplied each time the activity returns to the foreground.
        setStatusBarColor(R.color.blue_bg);
    }

    @Override
    public void action_Right1Image(View view)
    {
        super.action_Right1Image(view);
        toast("搜索");
    }

    @Override
    public void onBackPressed()
    {
        // backPress is asked first. The activity handles back normally only when it returns false.
        if (!JZVideoPlayer.backPress())
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releases every player in the library whenever the screen leaves the foreground,
        // including players inside the tab fragments.
        JZVideoPlayer.releaseAllVideos();
    }

}
