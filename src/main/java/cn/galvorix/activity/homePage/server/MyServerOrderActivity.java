/*
 * Hosts three MyServerOrderNeedListFragment pages in a ViewPager linked to a TabLayout, one page
 * per order level. The "type" extra sets the title and is passed to each page, and the "index"
 * extra picks the starting page once the pager is built.
 */
package cn.galvorix.activity.homePage.server;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.galvorix.R;
import cn.galvorix.adapter.MyFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求订单：type "3" 我申请的需求订单，"4" 申请我的需求的订单；三个页签 level "1" 待处理、"2" 进行中、"3" 已完成，
 * 与 MyServerOrderNeedListFragment 的 level 一一对应。"index" 选中初始页签（"1"~"3"，缺省为第一个）。
 */
public class MyServerOrderActivity extends BaseActivity {

    /**
     * Array order fixes each tab's level: the title at i gets level i+1.
     */
    private static final String[] TITLES = {"待处理", "进行中", "已完成"};

    private String m_type = "";
    private String m_index = "";
    private ViewPager m_viewPager;
    private TabLayout m_tabLayout;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_order_need;
    }

    @Override
    protected void initVariables() {
        // Either extra may be absent (null); the null-safe equals checks in initViews and loadData
        // then fall back to the defaults.
        m_type = getIntent().getStringExtra("type");
        m_index = getIntent().getStringExtra("index");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("4".equals(m_type) ? "我的需求订单" : "我申请的需求订单");
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        m_tabLayout = (TabLayout) getViewById(R.id.tab_layout);
        List<Fragment> listFragments = new ArrayList<>();
        List<String> listTitles = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            Fragment fragment = new MyServerOrderNeedListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", m_type);
            // Each page gets the same type and its own level, "1" to "3".
            bundle.putString("level", String.valueOf(i + 1));
            fragment.setArguments(bundle);
            listFragments.add(fragment);
            listTitles.add(TITLES[i]);
        }
        m_viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), listFragments, listTitles));
        m_tabLayout.setupWithViewPager(m_viewPager);
    }

    @Override
    protected void loadData() {
        // Page selection happens in loadData, after initViews has set the adapter; a null or
        // unknown index, or "1", leaves the first page showing.
        if ("2".equals(m_index)) {
            m_viewPager.setCurrentItem(1);
        } else if ("3".equals(m_index)) {
            m_viewPager.setCurrentItem(2);
        }
        // No network call is made here, so the success view is shown straight away.
        updateSuccessView();
    }
}
