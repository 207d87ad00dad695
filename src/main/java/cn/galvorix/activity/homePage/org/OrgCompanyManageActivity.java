/*
 * Shows a company search screen whose tab header (red text and underline on the chosen tab)
 * follows the current page of a ViewPager. The pager takes its pages from listFragment through
 * MyFragmentPagerAdapter. Page changes pass through MyOnPageChangeListener into setPageSelected,
 * which records m_nIndex and switches the toolbar between the search and add icons. Search text
 * from the base class goes to the page-0 fragment only while m_nIndex is 0. loadData uses the
 * views that initViews looks up, so initViews has to run first.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class OrgCompanyManageActivity extends BaseSearchActivity{
    private LinearLayout m_layoutSearch;
    private TextView m_textSearch;
    private ImageView m_lineSearch;
    private LinearLayout m_layoutManage;
    private TextView m_textManage;
    private ImageView m_lineManage;

    /**
     * The page-0 fragment. It is replaced in instantiateItem because FragmentPagerAdapter reuses a
     * fragment that the FragmentManager already holds, for example after the activity is
     * recreated, and that fragment may not be the one created in initViews.
     */
    public  Fragment m_fragmentDraf;

    private  ViewPager m_viewPager;
    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * The last selected page index; only setPageSelected writes it, and action_EditSearch reads it
     * to decide whether to forward search text.
     */
    private  int m_nIndex = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("管企业");
        m_layoutSearch = (LinearLayout)findViewById(R.id.layout_search);
        m_textSearch = (TextView)findViewById(R.id.text_search);
        m_lineSearch = (ImageView) findViewById(R.id.line_search);
        m_layoutManage = (LinearLayout)findViewById(R.id.layout_manage);
        m_textManage = (TextView)findViewById(R.id.text_manage);
        m_lineManage = (ImageView)findViewById(R.id.line_manage);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        // Tab clicks change the page and the toolbar icons directly; setPageSelected also runs
        // later through onPageSelected, but only if the page really changes.
        m_layoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
                setAddImgShow(false);
                setSearchImgShow(true);
            }
        });
        m_layoutManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
                setAddImgShow(true);
                setSearchImgShow(false);
            }
        });

        // This is the only fragment added to listFragment, so getCount returns 1.
        m_fragmentDraf = new OrgCompanySearchFragment();
        listFragment.add(m_fragmentDraf);
        // The listener is attached before the adapter, so selection changes from the first layout
        // pass onward reach setPageSelected.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void loadData() {
        // performClick runs the search tab's listener. setPageSelected(0) is still called directly
        // because ViewPager does not fire onPageSelected when the current item is already 0.
        m_layoutSearch.performClick();
        setPageSelected(0);
        updateSuccessView();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_company_manager_list;
    }


    @Override
    public void action_EditSearch(View v, String szText) {
        // The cast holds because m_fragmentDraf is always the pager's page 0, which is an
        // OrgCompanySearchFragment.
        if (m_nIndex == 0){
            ((OrgCompanySearchFragment) m_fragmentDraf).action_EditSearch(v,szText);
        }
    }

    @Override
    public void action_AddGroup() {
        toast("添加分组");
        // Opens the group editor with isAdd set to true.
        Intent intent = new Intent(OrgCompanyManageActivity.this, OrgAddGroupActivity.class);
        intent.putExtra("isAdd",true);
        jumpActivity(intent);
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
            return listFragment.get(position);
        }

        @Override
        public int getCount()
        {
            return listFragment.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // The base call returns either the existing fragment found by tag or the result of
            // getItem, so m_fragmentDraf always tracks the instance that is actually attached.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                m_fragmentDraf = fragment;
            }
            return fragment;
        }

    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }

        @Override
        public void onPageScrolled(int arg0,float arg1, int arg2)
        {
        }

        @Override
        public void onPageSelected(int arg0)
        {
            setPageSelected(arg0);
        }

    }

    /**
     * Both tabs are first reset to grey with a hidden underline, and then the chosen one is
     * highlighted. An index other than 0 or 1 leaves both tabs unselected and the toolbar icons
     * unchanged.
     */
    private void setPageSelected(int index){
        m_nIndex = index;
        m_textSearch.setSelected(false);
        m_textSearch.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSearch.setVisibility(View.INVISIBLE);
        m_lineSearch.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textManage.setSelected(false);
        m_textManage.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineManage.setVisibility(View.INVISIBLE);
        m_lineManage.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        if (index == 0 ){
            setAddImgShow(false);
            setSearchImgShow(true);
            m_textSearch.setSelected(true);
            m_textSearch.setTextColor(getResources().getColor(R.color.red));
            m_lineSearch.setVisibility(View.VISIBLE);
            m_lineSearch.setBackgroundColor(getResources().getColor(R.color.red));
        }else if (index == 1){
            setAddImgShow(true);
            setSearchImgShow(false);
            m_textManage.setSelected(true);
            m_textManage.setTextColor(getResources().getColor(R.color.red));
            m_lineManage.setVisibility(View.VISIBLE);
            m_lineManage.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
