/*
 * Collection screen with three swipeable pages holding the user's collected requirements, supplies
 * and experts, in that page order. initViews builds the three fragments into m_listFragment and
 * wires each tab header to ViewPager.setCurrentItem. It also installs a page listener, so every
 * page change, swiped or tapped, goes through setPageSelected, which records the current index and
 * restyles the headers. The delete icon in the title bar calls setVisible on whichever fragment
 * m_nIndex points at, so m_nIndex must stay in step with the pager.
 */
package cn.galvorix.activity.mine.mytechnology;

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

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyTechnologyCollectActivity extends BaseActivity {
    private LinearLayout m_layoutExpert;
    private TextView m_textExpert;
    private ImageView m_lineExpert;
    private LinearLayout m_layoutSupplay;
    private TextView m_textSupplay;
    private ImageView m_lineSupplay;
    private LinearLayout m_layoutRequire;
    private TextView m_textRequire;
    private ImageView m_lineRequire;
    private ViewPager m_viewpager;
    /**
     * Pages in pager order: index 0 is requirements, 1 is supplies and 2 is experts. The tab click
     * handlers, setPageSelected and action_Right1Image all use these same numbers.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    /**
     * Index of the currently selected page; it is written only by setPageSelected.
     */
    private int m_nIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我的收藏");

        setShowRight1Image(true);
        setResourceRight1Image(R.mipmap.title_delete);

        updateSuccessView();

        m_layoutExpert = (LinearLayout)findViewById(R.id.layout_expert);
        m_textExpert = (TextView)findViewById(R.id.text_expert);
        m_lineExpert = (ImageView)findViewById(R.id.line_expert);
        m_layoutSupplay = (LinearLayout)findViewById(R.id.layout_supplay);
        m_textSupplay = (TextView)findViewById(R.id.text_supplay);
        m_lineSupplay = (ImageView)findViewById(R.id.line_supplay);
        m_layoutRequire = (LinearLayout)findViewById(R.id.layout_require);
        m_textRequire = (TextView)findViewById(R.id.text_require);
        m_lineRequire = (ImageView)findViewById(R.id.line_require);

        m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);

        m_layoutRequire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });

        m_layoutSupplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });

        m_layoutExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(2);
            }
        });

        MyCollectRequireListFragment fragment1 = new MyCollectRequireListFragment();
        m_listFragment.add(fragment1);

        MyCollectSupplyListFragment fragment2 = new MyCollectSupplyListFragment();
        m_listFragment.add(fragment2);

        m_listFragment.add(new MyCollectExpertListFragment());

        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter m_myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(m_myFragmentPagerAdapter );
    }



    @Override
    protected void initVariables() {

    }

    @Override
    public void action_Right1Image(View v) {
        // The casts rely on the fixed order of m_listFragment: requirements, supplies, experts.
        if(m_nIndex == 0){
            ((MyCollectRequireListFragment)m_listFragment.get(m_nIndex)).setVisible();
        }
        else if(m_nIndex == 1){
            ((MyCollectSupplyListFragment)m_listFragment.get(m_nIndex)).setVisible();
        }
        else{
            ((MyCollectExpertListFragment)m_listFragment.get(m_nIndex)).setVisible();
        }
    }

    @Override
    protected void loadData() {
        // Selects the first page and highlights its tab. setPageSelected is called directly
        // because setCurrentItem on a pager already at page 0 does not report a page change, so
        // the listener would not restyle the headers.
        m_layoutRequire.performClick();
        setPageSelected(0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_collect_list;
    }

    /**
     * Resets all three headers to unselected grey text with a hidden underline, then highlights
     * only the one for the given position. A position outside 0 to 2 leaves every header
     * unselected, while m_nIndex still takes that value.
     */
    private void setPageSelected(int position) {
        m_nIndex = position;
        m_textExpert.setSelected(false);
        m_textExpert.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineExpert.setVisibility(View.INVISIBLE);
        m_lineExpert.setBackgroundColor(getResources().getColor(R.color.red));

        m_textSupplay.setSelected(false);
        m_textSupplay.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSupplay.setVisibility(View.INVISIBLE);
        m_lineSupplay.setBackgroundColor(getResources().getColor(R.color.red));

        m_textRequire.setSelected(false);
        m_textRequire.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineRequire.setVisibility(View.INVISIBLE);
        m_lineRequire.setBackgroundColor(getResources().getColor(R.color.red));
        if(position == 0){
            m_textRequire.setSelected(true);
            m_textRequire.setTextColor(getResources().getColor(R.color.red));
            m_lineRequire.setVisibility(View.VISIBLE);
            m_lineRequire.setBackgroundColor(getResources().getColor(R.color.red));

        }
        else if(position == 1){
            m_textSupplay.setSelected(true);
            m_textSupplay.setTextColor(getResources().getColor(R.color.red));
            m_lineSupplay.setVisibility(View.VISIBLE);
            m_lineSupplay.setBackgroundColor(getResources().getColor(R.color.red));
        }
        else if(position == 2){
            m_textExpert.setSelected(true);
            m_textExpert.setTextColor(getResources().getColor(R.color.red));
            m_lineExpert.setVisibility(View.VISIBLE);
            m_lineExpert.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 为ViewPager填充数据  FragmentPagerAdapter实现
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Serves the fragments already built in m_listFragment, so the page count is that list's
         * size, three here. The list must be filled before setAdapter is called.
         */
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {


        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Only page selection matters here; the scroll state and offset callbacks are left empty.
         */
        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }
    }
}
