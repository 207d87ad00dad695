/*
 * Hosts four list fragments for the user's published requirements in a ViewPager, with a tab
 * header of text and underline for each page. Tapping a header only changes the pager's page. The
 * page-change listener then calls setPageSelected, which restyles the headers, so the header style
 * always follows the pager. The right title button opens a popup with three entries, and each
 * entry starts a different publishing screen. An EventBus handler moves the pager to page 0 or 1
 * according to a publish type.
 */
package cn.galvorix.activity.mine.mytechnology;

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
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.TechnologyModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 需求
 */
public class MyRequireActivity extends BaseActivity {

    /**
     * The order of this list fixes the page indexes used everywhere else: 0 is draft, 1 is check,
     * 2 is approve and 3 is return. The header click handlers and setPageSelected depend on that
     * order.
     */
    private List<Fragment> listFragment = new ArrayList<Fragment>();
    private ViewPager m_viewPager;
    private PopupWindow m_popupWindow;
    /**
     * Public references to the first two pages, kept alongside their entries in listFragment.
     */
    public Fragment m_fragmentDraf;
    public Fragment m_fragmentCheck;
    /**
     * Index last passed to setPageSelected.
     */
    private int m_nIndex = 0;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我发布的需求");
        setShowRight1(true);
        setTvRight1("发布");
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

        // Each header only moves the pager. The header styling is applied later, in
        // onPageSelected.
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

        // The fragments are added in page order, and the adapter serves them by position from
        // listFragment.
        m_fragmentDraf = new MyRequireDraftListFragment();
        listFragment.add(m_fragmentDraf);
        m_fragmentCheck = new MyRequireCheckListFragment();
        listFragment.add(m_fragmentCheck);
        Fragment fragmentApprove = new MyRequireApproveListFragment();
        listFragment.add(fragmentApprove);
        Fragment fragmentReturn = new MyRequireReturnListFragment();
        listFragment.add(fragmentReturn);

        // The listener is attached before the adapter, so page changes are reported from the
        // start.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(mAdapter);
    }

    @Subscribe
    public void onEventMainThread(TechnologyModel m) {
        // Publish type "01" selects page 0 and "02" selects page 1. Any other value leaves the
        // current page unchanged.
        if (m.m_szPublishType.equals("01")) {
            m_viewPager.setCurrentItem(0);
        } else if (m.m_szPublishType.equals("02")) {
            m_viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void initVariables() {
    }

    @Override
    public void action_Right1(View v) {
        // The popup is anchored to the right title text view.
        ShowPopupWindow(m_textRight1);
    }

    @Override
    protected void loadData() {
        // The pager already shows page 0 at this point. Setting the page it already shows does not
        // report a page change, so setPageSelected is called directly to style the first header.
        m_layoutDraft.performClick();
        setPageSelected(0);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_supplay_list;
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            setPageSelected(arg0);
        }
    }

    /**
     * Resets all four headers to grey text with a hidden underline, then highlights only the
     * header for nIndex in red. An index outside 0 to 3 leaves all four headers unselected.
     */
    private void setPageSelected(int nIndex) {
        m_nIndex = nIndex;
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

        // Each branch sets both setSelected and the colours, so any selector state and the
        // explicit colours stay in agreement.
        if (nIndex == 0) {
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 1) {
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 2) {
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 3) {
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    private void ShowPopupWindow(View view) {
        // The order of the items fixes their popup positions: 0 is patent, 1 is technology and 2
        // is service. The switch in the click listener must keep the same order.
        List<BasePopUpWindowModel> list = new ArrayList<>();

        BasePopUpWindowModel model1 = new BasePopUpWindowModel();
        model1.m_nId = R.mipmap.icon__find_patent;
        model1.m_szName = "我找专利";
        list.add(model1);

        BasePopUpWindowModel model2 = new BasePopUpWindowModel();
        model2.m_nId = R.mipmap.icon__find_technology;
        model2.m_szName = "我找技术";
        list.add(model2);

        BasePopUpWindowModel model3 = new BasePopUpWindowModel();
        model3.m_nId = R.mipmap.icon__find_service;
        model3.m_szName = "我找服务";
        list.add(model3);

        // Calls the three-argument overload with the item list and a click listener. A position
        // outside 0 to 2 starts nothing.
        ShowPopupWindow(view, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(MyRequireActivity.this, FindPatentActivity.class);
                        jumpActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(MyRequireActivity.this, FindTechnologyActivity.class);
                        jumpActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(MyRequireActivity.this, FindServiceActivity.class);
                        jumpActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Serves pages straight from listFragment, so the number of pages is the size of that list,
     * which is four here.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the instance that was already created, rather than building a new fragment
            // for each position.
            return listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return listFragment.size();
        }
    }
}
