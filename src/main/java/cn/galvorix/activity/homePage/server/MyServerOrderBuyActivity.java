/*
 * Shows the buyer's service orders as five swipeable pages, each a MyServerOrderServerListFragment
 * created with type "1" and a level from "1" to "5" in page order. Tapping a header layout moves
 * the ViewPager to that page. The page-change listener then restyles the headers through
 * setPageSelected, so the highlight follows both taps and swipes. loadData picks the opening page
 * from the "index" intent extra read in initViews, and it uses the header views bound there. A
 * right-side action opens a popup whose second entry appears only when the application's
 * m_bIsService flag is set.
 */
package cn.galvorix.activity.homePage.server;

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
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyServerOrderBuyActivity extends BaseActivity {
    /**
     * Static handle to the most recently initialised instance, assigned in initVariables.
     */
    public static MyServerOrderBuyActivity m_myServerOrderActivity;

    /**
     * Pages in pager order: indexes 0 to 4 hold the level "1" to "5" fragments, and
     * MyFragmentPagerAdapter reads both the count and each page from here.
     */
    public List<Fragment> m_listFragment = new ArrayList<>();
    private TextView m_textAll;
    private ImageView m_lineAll;
    private TextView m_textWaitPay;
    private ImageView m_lineWaitPay;
    private TextView m_textWaitConfirm;
    private ImageView m_lineWaitConfirm;
    private TextView m_textWaitcomment;
    private ImageView m_lineWaitcomment;
    private ViewPager m_viewPager;
    private TextView m_textRefund;
    private ImageView m_lineRefund;
    private LinearLayout m_layoutAll;
    private LinearLayout m_layoutWaitPay;
    private LinearLayout m_layoutWaitConfirm;
    private LinearLayout m_layoutWaitcomment;
    private LinearLayout m_layoutRefund;
    /**
     * Raw "index" extra. An empty value or "1" opens page 0, "2" opens page 1 and "3" opens page
     * 2. loadData applies no selection for any other value.
     */
    private String m_index="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_server_buy_list;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // getStringExtra returns null when the caller set no "index"; loadData tests this value
        // with StringUtils.isEmpty before comparing it to "1", "2" and "3".
        m_index=getIntent().getStringExtra("index");
        setTitle("我订购的服务订单");
        updateSuccessView();
        // Each tab binds a layout, label and underline whose ids differ from the field names: tab
        // 0 uses the notconfirm views, tab 1 ing, tab 2 finish, tab 3 evaluate and tab 4 refund.
        m_layoutAll = findViewById(R.id.layout_notconfirm);
        m_textAll = findViewById(R.id.text_notconfirm);
        m_lineAll =  findViewById(R.id.line_notconfirm);

        m_layoutWaitPay =  findViewById(R.id.layout_ing);
        m_textWaitPay = findViewById(R.id.text_ing);
        m_lineWaitPay =  findViewById(R.id.line_ing);

        m_layoutWaitConfirm = findViewById(R.id.layout_finish);
        m_textWaitConfirm =  findViewById(R.id.text_finish);
        m_lineWaitConfirm =  findViewById(R.id.line_finish);

        m_layoutWaitcomment = findViewById(R.id.layout_evaluate);
        m_textWaitcomment =  findViewById(R.id.text_evaluate);
        m_lineWaitcomment =  findViewById(R.id.line_evaluate);

        m_layoutRefund =  findViewById(R.id.layout_refund);
        m_textRefund =  findViewById(R.id.text_refund);
        m_lineRefund =  findViewById(R.id.line_refund);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

        // Headers only move the pager; the highlight changes when the ViewPager reports the new
        // page to MyOnPageChangeListener.
        m_layoutAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    m_viewPager.setCurrentItem(0);
            }
        });

        m_layoutWaitPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(1);
            }
        });

        m_layoutWaitConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(2);
            }
        });

        m_layoutWaitcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(3);
            }
        });
        m_layoutRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(4);
            }
        });
        // The five fragments differ only in their level argument, which is the page index plus
        // one, e.g. page 2 gets level "3". Adding a tab needs a fragment here, a header with a
        // click handler, and a branch in setPageSelected.
        Fragment mFragment1 = new MyServerOrderServerListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        bundle.putString("level", "1");
        mFragment1.setArguments(bundle);
        m_listFragment.add(mFragment1);
        Fragment mFragment2 = new MyServerOrderServerListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("type", "1");
        bundle2.putString("level", "2");
        mFragment2.setArguments(bundle2);
        m_listFragment.add(mFragment2);
        Fragment mFragment3 = new MyServerOrderServerListFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("type", "1");
        bundle3.putString("level", "3");
        mFragment3.setArguments(bundle3);
        m_listFragment.add(mFragment3);
        Fragment mFragment4 = new MyServerOrderServerListFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("type", "1");
        bundle4.putString("level", "4");
        mFragment4.setArguments(bundle4);
        m_listFragment.add(mFragment4);
        Fragment mFragment5= new MyServerOrderServerListFragment();
        Bundle bundle5 = new Bundle();
        bundle5.putString("type", "1");
        bundle5.putString("level", "5");
        mFragment5.setArguments(bundle5);
        m_listFragment.add(mFragment5);

        // Registered before the adapter so every later page change restyles the headers.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void action_Right1(View v) {
        ShowPopupWindow(v);
    }

    private void ShowPopupWindow(View v) {
        // Popup rows are positional: the first is always added and the second only for service
        // accounts, and the click handler maps positions 0 and 1 to the two publish screens in
        // that order.
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel m_popUpWindowModel = new BasePopUpWindowModel();
        m_popUpWindowModel.m_nId = R.mipmap.icon__have_service;
        m_popUpWindowModel.m_szName = "发布需求";
        list.add(m_popUpWindowModel);
        if(((MyApplication)getApplication()).m_bIsService){
            BasePopUpWindowModel m_popUpWindowModel1 = new BasePopUpWindowModel();
            m_popUpWindowModel1.m_nId = R.mipmap.icon__find_service;
            m_popUpWindowModel1.m_szName = "发布服务";
            list.add(m_popUpWindowModel1);
        }

        // Case 1 is reachable only when the second row was added.
        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(MyServerOrderBuyActivity.this, MyServerIssueNeedActivity.class);
                        jumpActivity(intent);
                        break;
                    case 1:
                        Intent intent1 = new Intent(MyServerOrderBuyActivity.this, MyServerIssueServerActivity.class);
                        jumpActivity(intent1);
                        break;
                }
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager and calls getItem
     * only for positions not yet attached, so each list entry is read once per position.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return m_listFragment.get(pos);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    /**
     * Only onPageSelected is used; it fires for swipes and for setCurrentItem calls from header
     * taps, and forwards the position to setPageSelected.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(final int pos) {
            setPageSelected(pos);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    @Override
    protected void initVariables() {
        m_myServerOrderActivity = this;
    }

    @Override
    protected void loadData() {
        // ViewPager reports a selection only when the page actually changes, and page 0 is already
        // current on first show, so the click alone may not style anything. The explicit
        // setPageSelected call styles the header either way. Example: "2" clicks the second
        // header, the pager moves to page 1, and setPageSelected(1) highlights it.
        if(StringUtils.isEmpty(m_index)){
            m_layoutAll.performClick();
            setPageSelected(0);
        }else if("1".equals(m_index)){
            m_layoutAll.performClick();
            setPageSelected(0);
        }else if("2".equals(m_index)){
            m_layoutWaitPay.performClick();
            setPageSelected(1);
        }else if("3".equals(m_index)){
            m_layoutWaitConfirm.performClick();
            setPageSelected(2);
        }
    }

    /**
     * Restyles all five headers in two passes. First every label is deselected, tinted tvc6 and
     * has its underline hidden, then only the label at pos is selected, tinted red and has its
     * underline shown. No record of the previous tab is kept, so the full reset is what clears it,
     * and a pos outside 0 to 4 leaves every header unselected.
     */
    private void setPageSelected(final int pos) {
        m_textAll.setSelected(false);
        m_textAll.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineAll.setVisibility(View.INVISIBLE);
        m_lineAll.setBackgroundColor(getResources().getColor(R.color.red));
        m_textWaitPay.setSelected(false);
        m_textWaitPay.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineWaitPay.setVisibility(View.INVISIBLE);
        m_lineWaitPay.setBackgroundColor(getResources().getColor(R.color.red));
        m_textWaitConfirm.setSelected(false);
        m_textWaitConfirm.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineWaitConfirm.setVisibility(View.INVISIBLE);
        m_lineWaitConfirm.setBackgroundColor(getResources().getColor(R.color.red));
        m_textWaitcomment.setSelected(false);
        m_textWaitcomment.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineWaitcomment.setVisibility(View.INVISIBLE);
        m_lineWaitcomment.setBackgroundColor(getResources().getColor(R.color.red));
        m_textRefund.setSelected(false);
        m_textRefund.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineRefund.setVisibility(View.INVISIBLE);
        m_lineRefund.setBackgroundColor(getResources().getColor(R.color.red));

        // Branch order matches the pager order built in initViews; underlines are red in both
        // passes, so only their visibility marks the current tab.
        if (pos == 0) {
            m_textAll.setSelected(true);
            m_textAll.setTextColor(getResources().getColor(R.color.red));
            m_lineAll.setVisibility(View.VISIBLE);
            m_lineAll.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (pos == 1) {
            m_textWaitPay.setSelected(true);
            m_textWaitPay.setTextColor(getResources().getColor(R.color.red));
            m_lineWaitPay.setVisibility(View.VISIBLE);
            m_lineWaitPay.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (pos == 2) {
            m_textWaitConfirm.setSelected(true);
            m_textWaitConfirm.setTextColor(getResources().getColor(R.color.red));
            m_lineWaitConfirm.setVisibility(View.VISIBLE);
            m_lineWaitConfirm.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (pos == 3) {
            m_textWaitcomment.setSelected(true);
            m_textWaitcomment.setTextColor(getResources().getColor(R.color.red));
            m_lineWaitcomment.setVisibility(View.VISIBLE);
            m_lineWaitcomment.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (pos == 4) {
            m_textRefund.setSelected(true);
            m_textRefund.setTextColor(getResources().getColor(R.color.red));
            m_lineRefund.setVisibility(View.VISIBLE);
            m_lineRefund.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
