/*
 * Shows the user's point total above a two-tab pager of fragments, with tab labels taken from a
 * stored comma-separated menu string. initVariables reads and normalizes that string, then builds
 * the fragment list in the same order. initViews binds the adapter, labels and handlers. Tab
 * clicks, page swipes and the first posted layout pass all go through SelectTab, which restyles
 * both labels and moves the arrow indicator. m_nTextWidth is set only inside the posted runnable,
 * so arrow placement depends on that first pass.
 */
package cn.galvorix.activity.mine.mycoin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.impl.SetMgr;

import java.util.ArrayList;
import java.util.List;

public class MyCoinDetailActivity extends BaseActivity {
    private TextView m_textMenu1, m_textMenu2, m_textCoin;
    private ViewPager m_viewPager;
    private MyApplication m_application;
    private int m_nPosition, m_nLeftMargin;
    /**
     * Static, so the normalized menu string and its split array are shared by every instance of
     * this activity.
     */
    static String m_menus;
    static String[] m_menusCoinList;
    private LinearLayout m_layoutArrow;
    private int m_nTextWidth;
    private String m_szSumScore;
    private CoinFragmentPagerAdapter m_adapter;
    private List<Fragment> m_fragmentsList;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_coin_detail;
    }

    @Override
    protected void initVariables() {
        // Horizontal inset of the arrow under each tab, kept in pixels.
        m_nLeftMargin = CMTool.dip2px(this, 15);
        m_application = (MyApplication) getApplication();
        m_szSumScore = getIntent().getStringExtra("sumscore");
        // MenusList must run first, because FragmentList iterates the array it fills.
        MenusList();
        FragmentList();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("积分规则");
        m_textBack.setVisibility(View.VISIBLE);
        m_textMenu1 = getViewById(R.id.text_menu_declare);
        m_textMenu2 = getViewById(R.id.text_menu_policy);
        m_viewPager = getViewById(R.id.vPager);
        m_layoutArrow = getViewById(R.id.layout_arrow);
        m_textCoin = getViewById(R.id.text_coin);
        InitViewPager();
        // Indexes 0 and 1 assume the split menu string has at least two entries; the default
        // string yields exactly two.
        m_textMenu1.setText(m_menusCoinList[0].toString().trim());
        m_textMenu2.setText(m_menusCoinList[1].toString().trim());
        m_textCoin.setText(m_szSumScore + "\n积分");
        // Posting defers the work until the view is laid out. Each tab then gets half the window
        // width, for example 540 px on a 1080 px window.
        m_textMenu2.post(new Runnable() {

            @Override
            public void run() {
                m_viewPager.setCurrentItem(0);
                m_nTextWidth = CMTool.getWindowWidth() / 2;
                SelectTab(0);
            }
        });
        m_textMenu1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                SelectTab(0);
            }
        });
        m_textMenu2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                SelectTab(1);
            }
        });
    }

    private void MenusList() {
        // Brackets and spaces are stripped, so a stored value of "[积分特权, 获取积分]" becomes
        // "积分特权,获取积分".
        m_menus = SetMgr.GetString("menusCoin", "").replace("[", "").replace("]", "").replace(" ","");
        String szMenus = "积分特权,获取积分";
        // The default is 9 characters long; any stored value that is empty or of another length is
        // replaced by the default and written back. A same-length value in the other order is
        // kept, so tab order follows storage.
        if (m_menus.equals("") || m_menus.length() != szMenus.length()) {
            m_menus = szMenus;
            SetMgr.PutString("menusCoin", m_menus);
        }
        m_menusCoinList = m_menus.split(",");
    }

    private void FragmentList() {
        m_fragmentsList = new ArrayList<Fragment>();
        Fragment privilegeFragment = new CoinPrivilegeFragment();
        Fragment coinGetFragment = new CoinGetFragment();
        // Pages follow menu order, and names matching neither label are skipped, so the list can
        // hold fewer entries than the menu.
        for (String menu: m_menusCoinList){
            String szMenu = menu.trim();
            if (szMenu.equals("积分特权")) {
                m_fragmentsList.add(privilegeFragment);
            }
            else if (szMenu.equals("获取积分")) {
                m_fragmentsList.add(coinGetFragment);
            }
        }
    }

    /**
     * No fetch happens here; the success view is shown at once.
     */
    @Override
    protected void loadData() {
        updateSuccessView();
    }

    private void InitViewPager() {
        m_adapter = new CoinFragmentPagerAdapter(getSupportFragmentManager(), m_fragmentsList);
        m_viewPager.setAdapter(m_adapter);
        // 设置ViewPager的滑动监听，切换页面时同步选中对应的标签
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            SelectTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Both labels are first reset to unselected, 16 and tvc3 before the chosen one becomes 18 and
     * red. A position other than 0 or 1 leaves both reset but still moves the arrow.
     */
    private void SelectTab(int tab_postion) {
        m_textMenu1.setSelected(false);
        m_textMenu2.setSelected(false);
        m_textMenu1.setTextSize(16);
        m_textMenu2.setTextSize(16);
        m_textMenu1.setTextColor(getResources().getColor(R.color.tvc3));
        m_textMenu2.setTextColor(getResources().getColor(R.color.tvc3));
        m_nPosition = tab_postion;
        MoveArrow(m_nPosition);
        if (tab_postion == 0) {
            m_textMenu1.setSelected(true);
            m_textMenu1.setTextSize(18);
            m_textMenu1.setTextColor(getResources().getColor(R.color.red));
        } else if (tab_postion == 1) {
            m_textMenu2.setSelected(true);
            m_textMenu2.setTextSize(18);
            m_textMenu2.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void MoveArrow(int nPosition) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_layoutArrow.getLayoutParams();
        // The width is the tab width minus 30 dp, leaving 15 dp on each side. At density 3 with
        // 540 px tabs, this gives a width of 450 px and a left margin of 45 px for tab 0 or 585 px
        // for tab 1.
        layoutParams.width = m_nTextWidth - CMTool.dip2px(this, 30);
        if (nPosition == 0) {
            layoutParams.leftMargin = m_nLeftMargin;
            m_layoutArrow.setLayoutParams(layoutParams);
        } else if (nPosition == 1) {
            layoutParams.leftMargin = m_nLeftMargin + m_nTextWidth;
            m_layoutArrow.setLayoutParams(layoutParams);
        } else if (nPosition == 2) {
            layoutParams.leftMargin = m_nLeftMargin + m_nTextWidth * 2;
            m_layoutArrow.setLayoutParams(layoutParams);
        }
    }

    /**
     * Serves pages straight from the list built by FragmentList.
     */
    private class CoinFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentsList;

        public CoinFragmentPagerAdapter(FragmentManager fm,
                                          List<Fragment> fragments) {
            super(fm);
            fragmentsList = fragments;
        }

        /**
         * 得到每个页面
         */
        @Override
        public Fragment getItem(int position) {
            // Returns the instance already held in the list rather than creating a new one.
            return fragmentsList.get(position);
        }

        /**
         * 页面的数量
         */
        @Override
        public int getCount() {
            return fragmentsList.size();
        }

        /**
         * 返回POSITION_NONE，刷新时页面会被移除并重新创建
         */
        @Override
        public int getItemPosition(Object object) {
            // This makes every page count as changed, so a notifyDataSetChanged call removes and
            // rebuilds each page.
            return POSITION_NONE;
        }
    }
}
