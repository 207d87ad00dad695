/*
 * Hosts the technology section: a three-page ViewPager showing demand, supply and expert
 * fragments, with a row of three tabs above it. Tapping a tab sets the pager's page. Paging fires
 * MyOnPageChangeListener, which calls setPageSelected to restyle the tabs, so tab clicks and
 * swipes end in the same styling path. Each fragment receives the "type" extra this screen was
 * started with. The first right title-bar icon opens a popup whose items depend on login state and
 * the user's auth value; the second opens the search screen.
 */
package cn.galvorix.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.SearchActivity;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyActivity;
import cn.galvorix.activity.mine.mytechnology.MyTechnologyCollectActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;

import java.util.ArrayList;
import java.util.List;

public class TechnologyNewActivity extends BaseActivity {

    private LinearLayout m_layoutServer;
    private TextView m_textServer;
    private ImageView m_lineServer;

    private LinearLayout m_layoutNeed;
    private TextView m_textNeed;
    private ImageView m_lineNeed;

    private LinearLayout m_layoutNeed1;
    private TextView m_textNeed1;
    private ImageView m_lineNeed1;

    private ViewPager m_viewpager;

    /**
     * Holds the three fragments in page order; MyFragmentPagerAdapter serves them straight from
     * this list.
     */
    private List<Fragment> listFragment = new ArrayList<>();

    /**
     * Read from the launching intent and passed unchanged to each fragment as its "type" argument.
     */
    private String m_szType = "";
    /**
     * Set in initVariables and read by the popup code to check login and auth.
     */
    private MyApplication m_application;

    /**
     * Does not call super, so nothing the superclass would store is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_szType = getIntent().getStringExtra("type");
        setTitle("技术通");
        // The first right icon leads to action_Right1Image. The second gets the search icon and
        // leads to action_Right2Image.
        setShowRight1Image(true);
        setShowRight2Image(true);
        setResourceRight2Image(R.mipmap.icon_search);
        updateSuccessView();

        m_layoutServer = (LinearLayout) findViewById(R.id.layout_server);
        m_textServer = (TextView) findViewById(R.id.text_server);
        m_lineServer = (ImageView) findViewById(R.id.line_server);

        m_layoutNeed = (LinearLayout)findViewById(R.id.layout_need);
        m_textNeed = (TextView) findViewById(R.id.text_need);
        m_lineNeed = (ImageView) findViewById(R.id.line_need);

        m_layoutNeed1 = (LinearLayout)findViewById(R.id.layout_need1);
        m_textNeed1 = (TextView) findViewById(R.id.text_need1);
        m_lineNeed1 = (ImageView) findViewById(R.id.line_need1);

        this.m_viewpager = (ViewPager) this.getViewById(R.id.m_viewpager);
        // The server tab shows page 0 (demand), the need tab page 1 (supply) and need1 page 2
        // (experts). The resulting page change restyles the tabs.
        m_layoutServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });

        m_layoutNeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });

        m_layoutNeed1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(2);
            }
        });
        // The order of the adds sets the page indexes: demand 0, supply 1, expert 2. These match
        // the tab click handlers.
        Fragment fragment = new TechnologyRequrieFragment();
        Bundle bundleBid = new Bundle();
        bundleBid.putString("type", m_szType);
        fragment.setArguments(bundleBid);
        listFragment.add(fragment);

        fragment = new TechnologySupplyFragment();

        Bundle bundleSupply = new Bundle();
        bundleSupply.putString("type", m_szType);
        fragment.setArguments(bundleSupply);
        listFragment.add(fragment);

        fragment = new ExpertFragment();
        Bundle bundleExpert = new Bundle();
        bundleExpert.putString("type", m_szType);
        fragment.setArguments(bundleExpert);
        listFragment.add(fragment);

        // Registered before the adapter, so setPageSelected runs on every later page change.
        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Created after listFragment is filled, because getCount reads its size.
        MyFragmentPagerAdapter mpageadapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(mpageadapter);

    }

    @Override
    public void action_Right1Image(View view) {
        // Items are added in display order, so popup positions depend on which items were added.
        List<BasePopUpWindowModel> listItem = new ArrayList<>();

        BasePopUpWindowModel item;
        // Only users with auth value 1 get the publish item, and it is placed first. For other
        // users the collection item sits at position 0 and there is no position 1.
        if( m_application.GetLocalUserInfo().m_usAuth == 1){
            item = new BasePopUpWindowModel();
            item.m_nId = R.mipmap.icon_pop_release;
            item.m_szName = "发布";
            listItem.add(item);
        }

        item = new BasePopUpWindowModel();
        item.m_nId = R.mipmap.icon_pop_save;
        item.m_szName = "我的收藏";
        listItem.add(item);

        ShowPopupWindow(view, listItem, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked when an item is tapped. A logged-out user goes to the login
                // screen whichever item was chosen.
                if (m_application.IsLogin()){
                    switch (position){
                        case 0:
                        {//发布
                            // Position 0 means publish only when the auth value is 1 at tap time;
                            // otherwise it is the collection item.
                            if( m_application.GetLocalUserInfo().m_usAuth == 1){
                                jumpActivity(new Intent(TechnologyNewActivity.this, MyTechnologyActivity.class));
                            } else {//我的收藏
                                jumpActivity(new Intent(TechnologyNewActivity.this, MyTechnologyCollectActivity.class));
                            }
                        }
                        break;
                        case 1:
                        {//我的收藏
                            jumpActivity(new Intent(TechnologyNewActivity.this, MyTechnologyCollectActivity.class));
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    jumpActivity(new Intent(TechnologyNewActivity.this, LoginActvity.class));
                }
            }
        });
    }

    @Override
    public void action_Right2Image(View v) {
        Intent intent2 = new Intent(TechnologyNewActivity.this, SearchActivity.class);
        // Passes 2 as an int "type" extra to SearchActivity.
        intent2.putExtra("type",2);
        startActivity(intent2);
        overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void loadData() {

        // Clicking the first tab sets page 0. The pager is already on page 0, so no page change is
        // reported, and the tab styling is applied directly on the next line.
        this.m_layoutServer.performClick();
        setPageSelected(0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_technology;
    }

    /**
     * Resets all three tabs to unselected (tvc6 text, hidden underline), then selects the tab at
     * position. For example, 1 turns the supply tab's text red and shows its underline. Any
     * position outside 0 to 2 leaves every tab unselected.
     */
    private void setPageSelected (int position) {

        m_textServer.setSelected(false);
        m_textServer.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineServer.setVisibility(View.INVISIBLE);
        // The underline color is red in both states; only its visibility marks the selected tab.
        m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));

        m_textNeed.setSelected(false);
        m_textNeed.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineNeed.setVisibility(View.INVISIBLE);
        m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));

        m_textNeed1.setSelected(false);
        m_textNeed1.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineNeed1.setVisibility(View.INVISIBLE);
        m_lineNeed1.setBackgroundColor(getResources().getColor(R.color.red));
        if (position ==  0){
            m_textServer.setSelected(true);
            m_textServer.setTextColor(getResources().getColor(R.color.red));
            m_lineServer.setVisibility(View.VISIBLE);
            m_lineServer.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position ==  1){
            m_textNeed.setSelected(true);
            m_textNeed.setTextColor(getResources().getColor(R.color.red));
            m_lineNeed.setVisibility(View.VISIBLE);
            m_lineNeed.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (position ==  2){
            m_textNeed1.setSelected(true);
            m_textNeed1.setTextColor(getResources().getColor(R.color.red));
            m_lineNeed1.setVisibility(View.VISIBLE);
            m_lineNeed1.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
    //给ViewPager设置适配器
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {

        public MyFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the fragment built in initViews rather than creating a new one, so each page
            // keeps the arguments set there.
            return listFragment.get(position);
        }

        @Override
        public int getCount()
        {
            // Three, once initViews has added the fragments.
            return listFragment.size();
        }
    }

    //配置监听器
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Called for both tab clicks and swipes, which keeps the tab styling in step with the
            // page shown.
            setPageSelected(position);
        }
    }
}
