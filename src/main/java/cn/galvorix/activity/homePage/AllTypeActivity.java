/*
 * Shows one category's listing pages as swipeable tabs; the launching intent supplies the category
 * title and the index of the page to open first. initVariables reads both extras, and initViews
 * must run after it because it switches on that title. initViews calls initData to build the
 * fragment list and the matching tab-label list, then initTabAndViewPager to attach them to the
 * ViewPager and TabLayout, and only then selects the starting page. loadData fetches nothing here
 * and only calls updateSuccessView.
 */
package cn.galvorix.activity.homePage;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.galvorix.R;
import cn.galvorix.activity.homePage.fragment.Type1Fragment;
import cn.galvorix.activity.homePage.fragment.Type2Fragment;
import cn.galvorix.activity.homePage.technology.ExpertFragment;
import cn.galvorix.activity.homePage.technology.TechnologyRequrieFragment;
import cn.galvorix.activity.homePage.technology.TechnologySupplyFragment;
import cn.galvorix.adapter.MyFragmentAdapter;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 各双创小站点的全部
 */

public class AllTypeActivity extends BaseActivity {
    private Context m_context;
    private String m_title;
    /**
     * Index of the page selected first; it is 0 when the intent has no "which" extra, and
     * ViewPager clamps a value past the last page to the last one.
     */
    private int m_which;

    /**
     * Parallel lists: entry i of listFragments is the page whose tab label is entry i of
     * listTitles, so every case in initData appends to both in the same order.
     */
    private List<Fragment> listFragments;
    private List<String> listTitles;
    private ViewPager m_viewPager;
    private TabLayout m_tabLayout;
    private MyFragmentAdapter fragmentPagerAdapter;



    /**
     * 获取当前activity布局的layout
     * @return layout的id
     */
    @Override
    public int getMainLayout() {
        return R.layout.activity_all_type;
    }

    /**
     * 初始化activity的变量
     */
    protected void initVariables(){
        // Read before initViews runs because initData switches on this value; a missing "title"
        // extra leaves it null.
        m_title = getIntent().getStringExtra("title");
        m_which = getIntent().getIntExtra("which", 0);
    }

    /**
     * 初始化activity的控件
     */
    @Override
    protected void initViews(Bundle savedInstanceState){
        setTitle(m_title);

        m_viewPager = (ViewPager) findViewById(R.id.view_pager);
        m_tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // initData must come first, because initTabAndViewPager reads the two lists it fills.
        initData();
        initTabAndViewPager();

        // Selected only after the adapter is set, so the index refers to the pages just built.
        m_viewPager.setCurrentItem(m_which);
    }

    /**
     * 加载成功后更新UI
     */
    @Override
    protected void loadData(){
        updateSuccessView();
    }


    /**
     * 初始化数据
     */
    private void initData(){
        // New lists on every call, so running it again rebuilds the pages instead of appending
        // duplicates.
        listFragments = new ArrayList<>();
        listTitles = new ArrayList<>();

        // Switching on a String throws NullPointerException when m_title is null, and a title
        // matching no case leaves both lists empty, so no pages or tabs appear. Each case gives
        // every fragment a Bundle whose "title" equals its tab label; the five cases build 3, 3,
        // 2, 2 and 3 pages.
        switch (m_title) {
            case "服务市场" : {
                Fragment type1Fragment1 = new Type1Fragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "服务产品");
                type1Fragment1.setArguments(bundle1);
                listFragments.add(type1Fragment1);

                Fragment temp = new TechnologyRequrieFragment();
                // A new Bundle is created before each setArguments, so no two fragments share one
                // arguments object even though the variable is reused.
                bundle1 = new Bundle();
                bundle1.putString("title", "技术需求");
                temp.setArguments(bundle1);
                listFragments.add(temp);

                temp = new TechnologySupplyFragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "科技成果");
                temp.setArguments(bundle1);
                listFragments.add(temp);

                listTitles.add("服务产品");
                listTitles.add("技术需求");
                listTitles.add("科技成果");
                break;
            }

            case "金融服务" : {
                Fragment type2Fragment1 = new Type2Fragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "融资需求");
                type2Fragment1.setArguments(bundle1);
                listFragments.add(type2Fragment1);

                type2Fragment1 = new Type2Fragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "金融产品");
                type2Fragment1.setArguments(bundle1);
                listFragments.add(type2Fragment1);

                type2Fragment1 = new Type2Fragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "金融机构");
                type2Fragment1.setArguments(bundle1);
                listFragments.add(type2Fragment1);

                listTitles.add("融资需求");
                listTitles.add("金融产品");
                listTitles.add("金融机构");
                break;
            }

            case "双创成果" : {
                Fragment type1Fragment1 = new Type1Fragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "双创项目");
                type1Fragment1.setArguments(bundle1);
                listFragments.add(type1Fragment1);

                type1Fragment1 = new Type1Fragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "创新产品");
                type1Fragment1.setArguments(bundle1);
                listFragments.add(type1Fragment1);

                listTitles.add("双创项目");
                listTitles.add("创新产品");
                break;
            }

            case "众创空间" : {
                // The first page of this category is a Type1Fragment and the second a
                // Type2Fragment, whatever the variable is called.
                Fragment type2Fragment1 = new Type1Fragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "众包服务");
                type2Fragment1.setArguments(bundle1);
                listFragments.add(type2Fragment1);

                type2Fragment1 = new Type2Fragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "众筹项目");
                type2Fragment1.setArguments(bundle1);
                listFragments.add(type2Fragment1);

                listTitles.add("众包服务");
                listTitles.add("众筹项目");
                break;
            }

            case "项目孵化" : {
                // The three pages here are backed by three different classes, in the order
                // ExpertFragment, Type2Fragment, Type1Fragment.
                Fragment expertFragment = new ExpertFragment();
                Bundle bundle1 = new Bundle();
                bundle1.putString("title", "人才库");
                expertFragment.setArguments(bundle1);
                listFragments.add(expertFragment);

                expertFragment = new Type2Fragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "创业导师库");
                expertFragment.setArguments(bundle1);
                listFragments.add(expertFragment);

                expertFragment = new Type1Fragment();
                bundle1 = new Bundle();
                bundle1.putString("title", "企业资源库");
                expertFragment.setArguments(bundle1);
                listFragments.add(expertFragment);

                listTitles.add("人才库");
                listTitles.add("创业导师库");
                listTitles.add("企业资源库");
                break;
            }
        }
    }


    /**
     * 初始化tab和viewpager
     */
    private void initTabAndViewPager(){
        for (String i: listTitles){
            m_tabLayout.addTab(m_tabLayout.newTab().setText(i));
        }

        // The adapter receives the same two lists, so tab order and page order stay aligned.
        fragmentPagerAdapter = new MyFragmentAdapter(this.getSupportFragmentManager(), listFragments, listTitles);
        m_viewPager.setAdapter(fragmentPagerAdapter);
        m_tabLayout.setupWithViewPager(m_viewPager);
        m_tabLayout.setTabsFromPagerAdapter(fragmentPagerAdapter);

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
