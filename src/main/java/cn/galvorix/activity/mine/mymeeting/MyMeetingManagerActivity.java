/*
 * Hosts four list fragments in a ViewPager under a row of four tab headers, each made of a layout,
 * a label and an underline. initVariables builds the fragments in a fixed order, and that order
 * gives the page index (0 to 3) each header click passes to setCurrentItem. Page changes, whether
 * from swiping or from a header click, reach setPageSelected through MyOnPageChangeListener, which
 * resets all four headers and highlights the selected one in red. loadData runs after the views
 * exist and selects the first page.
 */
package cn.galvorix.activity.mine.mymeeting;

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

//我管理的会议
public class MyMeetingManagerActivity extends BaseActivity {

    /**
     * These two are kept as fields; the other two fragments live only in listFragment.
     */
    public Fragment m_fragmentDraf;
    public Fragment m_fragmentCheck;
    private  ViewPager m_viewPager;
    private LinearLayout m_layoutDraft;
    private TextView m_textDraft;
    private ImageView m_lineDraft;

    private LinearLayout m_layoutCheck;
    private TextView m_textCheck;
    private ImageView m_lineCheck;

    private LinearLayout m_layoutApprove;
    private TextView m_textApprove;
    private ImageView m_lineApprove;

    private LinearLayout m_layoutReturn;
    private TextView m_textReturn;
    private ImageView m_lineReturn;
    /** 装载Fragment的集合 */
    private List<Fragment> listFragment = new ArrayList<Fragment>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_meeting_manager_list;
    }

    @Override
    protected void initVariables() {
        // The add order sets the page indices: 0 MyMeetingDraftListFragment, 1
        // MyMeetingCheckListFragment, 2 MyMeetingApproveListFragment, 3
        // MyMeetingReturnListFragment. The header click handlers and setPageSelected rely on these
        // indices.
        m_fragmentDraf = new MyMeetingDraftListFragment();
        listFragment.add(m_fragmentDraf);
        m_fragmentCheck = new MyMeetingCheckListFragment();
        listFragment.add(m_fragmentCheck);
        Fragment fragmentApprove = new MyMeetingApproveListFragment();
        listFragment.add(fragmentApprove);
        Fragment fragmentReturn = new MyMeetingReturnListFragment();
        listFragment.add(fragmentReturn);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我管理的会议");
        // The success view is shown at once, because the page content comes from the fragments,
        // not from a load in this activity.
        updateSuccessView();
        m_layoutDraft = (LinearLayout) findViewById(R.id.layout_draft);
        m_textDraft = (TextView) findViewById(R.id.text_draft);
        m_lineDraft = (ImageView) findViewById(R.id.line_draft);

        m_layoutCheck = (LinearLayout) findViewById(R.id.layout_check);
        m_textCheck = (TextView) findViewById(R.id.text_check);
        m_lineCheck = (ImageView) findViewById(R.id.line_check);

        m_layoutApprove = (LinearLayout) findViewById(R.id.layout_approve);
        m_textApprove = (TextView) findViewById(R.id.text_approve);
        m_lineApprove = (ImageView) findViewById(R.id.line_approve);

        m_layoutReturn = (LinearLayout) findViewById(R.id.layout_return);
        m_textReturn = (TextView) findViewById(R.id.text_return);
        m_lineReturn = (ImageView) findViewById(R.id.line_return);

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        // Each header only moves the pager; highlighting follows through the page change listener.
        m_layoutDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layoutApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });
        m_layoutReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(3);
            }
        });

        // Swipes and setCurrentItem calls both go through this listener, which keeps the headers
        // in step with the visible page.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The support fragment manager is used because the pages are support-library fragments.
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void loadData() {
        // Calling setCurrentItem(0) on a pager already at page 0 reports no page change, so
        // setPageSelected(0) is called directly to highlight the first header.
        m_layoutDraft.performClick();
        setPageSelected(0);
    }

    /**
     * 实现ViewPager的适配器
     *
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt instance. FragmentPagerAdapter calls getItem only when the fragment
         * for that position is not already in the fragment manager, so each instance is added
         * once.
         */
        @Override
        public Fragment getItem(int arg0) {
            return listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            // Equals 4 once initVariables has run.
            return listFragment.size();
        }
    }

    /**
     * 切换效果.
     *
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Only page selection matters here; the scroll callbacks above are left empty.
            setPageSelected(arg0);
        }
    }

    /**
     * All four headers are greyed first so that one at most stays highlighted, and an index
     * outside 0 to 3 leaves none highlighted. E.g. moving from page 2 to page 0 greys the approve
     * header and turns the draft header and its underline red.
     */
    private void setPageSelected(int arg0) {
        m_textDraft.setSelected(false);
        m_textDraft.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDraft.setVisibility(View.INVISIBLE);
        m_lineDraft.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textCheck.setSelected(false);
        m_textCheck.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCheck.setVisibility(View.INVISIBLE);
        m_lineCheck.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textApprove.setSelected(false);
        m_textApprove.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineApprove.setVisibility(View.INVISIBLE);
        m_lineApprove.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        m_textReturn.setSelected(false);
        m_textReturn.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineReturn.setVisibility(View.INVISIBLE);
        m_lineReturn.setBackgroundColor(getResources().getColor(R.color.pub_line_horizontal_color));

        if (arg0 == 0) {
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (arg0 == 1) {
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (arg0 == 2) {
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (arg0 == 3) {
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
