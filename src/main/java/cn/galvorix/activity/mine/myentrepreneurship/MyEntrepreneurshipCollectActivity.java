/*
 * Shows the user's saved items in four ViewPager tabs, in page order space, MOOC, financing and
 * investor organisation. initViews wires each tab header to setCurrentItem, fills m_listFragment
 * in that same order and attaches an adapter that serves pages straight from the list. Page
 * changes flow through MyOnPageChangeListener to setPageSelected, which restyles the headers and
 * records the page in m_nIndex. The title-bar delete icon then reads m_nIndex to call setVisible
 * on the current page's fragment. loadData uses the views found in initViews to select and style
 * the first tab.
 */
package cn.galvorix.activity.mine.myentrepreneurship;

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
import cn.galvorix.activity.homePage.entrepreneurship.FinancingFragment;
import cn.galvorix.activity.homePage.entrepreneurship.InvestOrgFragment;
import cn.galvorix.activity.homePage.entrepreneurship.MoocFragment;
import cn.galvorix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyEntrepreneurshipCollectActivity extends BaseActivity {

    /**
     * Each tab has one header container, one label and one underline image. The Financing fields
     * bind to the ids named project, and the InvestOrg fields bind to the ids named organization.
     */
    private LinearLayout m_layoutSpace;
    private LinearLayout m_layoutFinancing;
    private LinearLayout m_layoutInvestOrg;
    private LinearLayout m_layoutMooc;
    private TextView m_textSpace;
    private TextView m_textFinancing;
    private TextView m_textInvestOrg;
    private TextView m_textMooc;
    private ImageView m_lineSpace;
    private ImageView m_lineFinancing;
    private ImageView m_lineInvestOrg;
    private ImageView m_lineMooc;

    private ViewPager m_viewpager;
    /**
     * Pages in display order, so a list index equals both the pager position and the tab index;
     * action_Right1Image casts entries by this order.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * Current page, written only by setPageSelected; it starts at 0 to match the pager's initial
     * page.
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

        this.m_layoutSpace = (LinearLayout) findViewById(R.id.layout_space);
        this.m_textSpace = (TextView) findViewById(R.id.text_space);
        this.m_lineSpace = (ImageView) findViewById(R.id.line_space);

        this.m_layoutFinancing = (LinearLayout) findViewById(R.id.layout_project);
        this.m_textFinancing = (TextView) findViewById(R.id.text_project);
        this.m_lineFinancing = (ImageView) findViewById(R.id.line_project);

        this.m_layoutInvestOrg = (LinearLayout) findViewById(R.id.layout_organization);
        this.m_textInvestOrg = (TextView) findViewById(R.id.text_organization);
        this.m_lineInvestOrg = (ImageView) findViewById(R.id.line_organization);

        this.m_layoutMooc = (LinearLayout) findViewById(R.id.layout_mooc);
        this.m_textMooc = (TextView) findViewById(R.id.text_mooc);
        this.m_lineMooc = (ImageView) findViewById(R.id.line_mooc);

        this.m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);


        // A header click only moves the pager; the header styling follows through onPageSelected,
        // not here.
        this.m_layoutSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });

        // These page numbers must match the order the fragments are added below: MOOC is 1,
        // financing is 2, investor organisation is 3.
        this.m_layoutMooc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });

        this.m_layoutFinancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(2);

            }
        });

        this.m_layoutInvestOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(3);
            }
        });


        // The list is filled before the adapter is set, because the adapter answers getItem and
        // getCount from it.
        MyEntreSpaceListFragment fragmentSpace = new MyEntreSpaceListFragment();
        m_listFragment.add(fragmentSpace);
        MoocFragment fragmentMooc = new MoocFragment();
        m_listFragment.add(fragmentMooc);
        FinancingFragment fragmentFinancing = new FinancingFragment();
        m_listFragment.add(fragmentFinancing);
        InvestOrgFragment fragmentInvestOrg = new InvestOrgFragment();
        m_listFragment.add(fragmentInvestOrg);
        this.m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        this.m_viewpager.setAdapter(pagerAdapter);

    }

    @Override
    protected void initVariables() {

    }

    /**
     * Delete icon handler: it takes the fragment of the current page and calls setVisible on it.
     * Each cast relies on m_listFragment's order. m_nIndex 3, and any value other than 0 to 2,
     * goes to the else branch and is cast to InvestOrgFragment.
     */
    @Override
    public void action_Right1Image(View rightView1Image) {
        if (m_nIndex == 0) {
            MyEntreSpaceListFragment fragment = (MyEntreSpaceListFragment) m_listFragment.get(m_nIndex);
            fragment.setVisible();
        }else if (m_nIndex == 1){
            MoocFragment fragment = (MoocFragment) m_listFragment.get(m_nIndex);
            fragment.setVisible();
        }else if (m_nIndex == 2){
            FinancingFragment fragment = (FinancingFragment) m_listFragment.get(m_nIndex);
            fragment.setVisible();
        }else {
            InvestOrgFragment fragment = (InvestOrgFragment) m_listFragment.get(m_nIndex);
            fragment.setVisible();
        }
    }

    /**
     * performClick runs the space header's listener, which calls setCurrentItem(0). The pager
     * already shows page 0, so ViewPager reports no page change. setPageSelected(0) is therefore
     * called directly to style the first tab.
     */
    @Override
    protected void loadData() {
        this.m_layoutSpace.performClick();
        setPageSelected(0);

    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_entrepreneurship_collect_list;
    }



    /**
     * Returns the prebuilt fragments by position; the page count is the list size, which is four
     * here.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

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
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * Only page selection is handled; both scroll callbacks are left empty.
         */
        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }
    }

    /**
     * First resets all four headers to the unselected look: label not selected, text colour tvc6
     * and underline invisible. It then gives the header at index a selected label, red text and a
     * visible underline. For example, index 2 leaves space, MOOC and investor organisation
     * unselected and shows only the financing underline. An index outside 0 to 3 is still stored
     * in m_nIndex but leaves every header unselected.
     */
    private void setPageSelected(int index) {
        m_nIndex = index;

        this.m_textSpace.setSelected(false);
        this.m_textSpace.setTextColor(getResources().getColor(R.color.tvc6));
        this.m_lineSpace.setVisibility(View.INVISIBLE);
        this.m_lineSpace.setBackgroundColor(getResources().getColor(R.color.red));

        this.m_textMooc.setSelected(false);
        this.m_textMooc.setTextColor(getResources().getColor(R.color.tvc6));
        this.m_lineMooc.setVisibility(View.INVISIBLE);
        this.m_lineMooc.setBackgroundColor(getResources().getColor(R.color.red));

        this.m_textFinancing.setSelected(false);
        this.m_textFinancing.setTextColor(getResources().getColor(R.color.tvc6));
        this.m_lineFinancing.setVisibility(View.INVISIBLE);
        this.m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));

        this.m_textInvestOrg.setSelected(false);
        this.m_textInvestOrg.setTextColor(getResources().getColor(R.color.tvc6));
        this.m_lineInvestOrg.setVisibility(View.INVISIBLE);
        this.m_lineInvestOrg.setBackgroundColor(getResources().getColor(R.color.red));

        if (index == 0) {
            this.m_textSpace.setSelected(true);
            this.m_textSpace.setTextColor(getResources().getColor(R.color.red));
            this.m_lineSpace.setVisibility(View.VISIBLE);
            this.m_lineSpace.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (index == 1) {
            this.m_textMooc.setSelected(true);
            this.m_textMooc.setTextColor(getResources().getColor(R.color.red));
            this.m_lineMooc.setVisibility(View.VISIBLE);
            this.m_lineMooc.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (index == 2) {
            this.m_textFinancing.setSelected(true);
            this.m_textFinancing.setTextColor(getResources().getColor(R.color.red));
            this.m_lineFinancing.setVisibility(View.VISIBLE);
            this.m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (index == 3) {
            this.m_textInvestOrg.setSelected(true);
            this.m_textInvestOrg.setTextColor(getResources().getColor(R.color.red));
            this.m_lineInvestOrg.setVisibility(View.VISIBLE);
            this.m_lineInvestOrg.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

}
