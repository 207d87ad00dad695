/*
 * Lists the user's published supply items on four swipeable pages, in this order: draft, under
 * review, approved and returned. Each page has a tab header above the pager. Tapping a header
 * moves the pager, and every page change restyles the headers through setPageSelected, so clicks
 * and swipes share one highlight path. The right title button opens a popup with three publishing
 * choices, each launching its own form. A TechnologyModel delivered over EventBus switches to the
 * draft or review page based on its publish type.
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
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.TechnologyModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/* 供应列表 */
public class MySupplyActivity extends BaseActivity {
    private TextView m_textDraft;
    private ImageView m_lineDraft;

    private TextView m_textCheck;
    private ImageView m_lineCheck;

    private TextView m_textApprove;
    private ImageView m_lineApprove;

    private TextView m_textReturn;
    private ImageView m_lineReturn;
    private ViewPager m_viewPager;

    private LinearLayout m_layoutDraft;
    private LinearLayout m_layoutCheck;
    private LinearLayout m_layoutApprove;
    private LinearLayout m_layoutReturn;

    /**
     * The order of this list fixes the page indexes 0 to 3. The header click handlers,
     * setPageSelected and onEventMainThread all assume this order.
     */
    private List<Fragment> m_listFragment=new ArrayList<>();
    /**
     * The first two fragments are kept in public fields, while the approve and return fragments
     * exist only inside the list.
     */
    public Fragment  fragmentDraf;
    public Fragment  fragmentCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_technology_supplay_list;
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("我发布的成果");

        setShowRight1(true);
        setTvRight1("发布");
        updateSuccessView();

        m_layoutDraft=(LinearLayout)findViewById(R.id.layout_draft);
        m_textDraft=(TextView)findViewById(R.id.text_draft);
        m_lineDraft=(ImageView)findViewById(R.id.line_draft);
        m_layoutCheck=(LinearLayout)findViewById(R.id.layout_check);
        m_textCheck=(TextView)findViewById(R.id.text_check);
        m_lineCheck=(ImageView)findViewById(R.id.line_check);
        m_layoutApprove=(LinearLayout)findViewById(R.id.layout_approve);
        m_textApprove=(TextView)findViewById(R.id.text_approve);
        m_lineApprove=(ImageView)findViewById(R.id.line_approve);
        m_layoutReturn=(LinearLayout)findViewById(R.id.layout_return);
        m_textReturn=(TextView)findViewById(R.id.text_return);
        m_lineReturn=(ImageView)findViewById(R.id.line_return);
        m_viewPager=(ViewPager) getViewById(R.id.m_viewpager);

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

        //添加
        fragmentDraf=new MySupplyDraftListFragment();
        m_listFragment.add(fragmentDraf);
        fragmentCheck=new MySupplyCheckListFragment();
        m_listFragment.add(fragmentCheck);
        Fragment fragmentApprove=new MySupplyApproveListFragment();
        m_listFragment.add(fragmentApprove);
        Fragment fragmentReturn=new MySupplyReturnListFragment();
        m_listFragment.add(fragmentReturn);

        // The listener is attached before the adapter is set, so page selections made through the
        // adapter also go through setPageSelected.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter fragmentPagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(fragmentPagerAdapter);

    }
    @Subscribe
    public void onEventMainThread(TechnologyModel model){
        if(model.m_szPublishType.equals("01")){
            m_viewPager.setCurrentItem(0);
        }else if(model.m_szPublishType.equals("02")){
            m_viewPager.setCurrentItem(1);
        }
    }
    @Override
    public void action_Right1(View v) {
        ShowPopupWindow(m_textRight1);
    }

    @Override
    protected void loadData() {
        // The draft tab click moves the pager to page 0. setPageSelected(0) is called explicitly
        // because ViewPager does not fire onPageSelected when the requested page is already
        // current, which is the case on first load, so the headers would otherwise stay unstyled.
        m_layoutDraft.performClick();
        setPageSelected(0);
    }
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt fragment for the position. FragmentPagerAdapter calls this only
         * when the fragment manager does not already hold a fragment for that page.
         */
        @Override
        public Fragment getItem(int position) {
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the list, so adding a fragment to m_listFragment adds a page. Its
            // header handling would also need to be extended.
            return m_listFragment.size();
        }

    }
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }
    }
    /**
     * First resets all four headers to the unselected colour with their underline hidden, then
     * highlights only the header at the given position. A position outside 0 to 3 leaves every
     * header unselected. Each underline is coloured red in both passes, so only its visibility
     * actually changes.
     */
    private void setPageSelected(int position){
        m_textDraft.setSelected(false);
        m_textDraft.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineDraft.setVisibility(View.INVISIBLE);
        m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));

        m_textCheck.setSelected(false);
        m_textCheck.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCheck.setVisibility(View.INVISIBLE);
        m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));

        m_textApprove.setSelected(false);
        m_textApprove.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineApprove.setVisibility(View.INVISIBLE);
        m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));

        m_textReturn.setSelected(false);
        m_textReturn.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineReturn.setVisibility(View.INVISIBLE);
        m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));

        if(position==0){
            m_textDraft.setSelected(true);
            m_textDraft.setTextColor(getResources().getColor(R.color.red));
            m_lineDraft.setVisibility(View.VISIBLE);
            m_lineDraft.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(position==1){
            m_textCheck.setSelected(true);
            m_textCheck.setTextColor(getResources().getColor(R.color.red));
            m_lineCheck.setVisibility(View.VISIBLE);
            m_lineCheck.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(position==2){
            m_textApprove.setSelected(true);
            m_textApprove.setTextColor(getResources().getColor(R.color.red));
            m_lineApprove.setVisibility(View.VISIBLE);
            m_lineApprove.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(position==3){
            m_textReturn.setSelected(true);
            m_textReturn.setTextColor(getResources().getColor(R.color.red));
            m_lineReturn.setVisibility(View.VISIBLE);
            m_lineReturn.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
    /**
     * Builds the popup rows in display order, with a mipmap icon resource id in m_nId and a label
     * in m_szName. Each row's index must match the case in the click switch below: 0 opens the
     * patent form, 1 the technology form and 2 the service form.
     */
    private void ShowPopupWindow(View v) {
        List<BasePopUpWindowModel> list=new ArrayList<>();

        BasePopUpWindowModel model=new BasePopUpWindowModel();
        model.m_nId=R.mipmap.icon__have_patent;
        model.m_szName ="我有专利";
        list.add(model);

        BasePopUpWindowModel model1=new BasePopUpWindowModel();
        model1.m_nId=R.mipmap.icon__have_technology;
        model1.m_szName="我有技术";
        list.add(model1);

        BasePopUpWindowModel model2=new BasePopUpWindowModel();
        model2.m_nId=R.mipmap.icon__have_service;
        model2.m_szName="我有服务";
        list.add(model2);

        super.ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0, 1 or 2 falls through the switch and does nothing.
                switch (position) {
                    case 0://我有专利
                        Intent intent= new Intent(MySupplyActivity.this, PostPatentActivity.class);
                        jumpActivity(intent);
                        break;
                    case 1://我有技术
                        Intent intent1= new Intent(MySupplyActivity.this, PostTechnologyActivity.class);
                        jumpActivity(intent1);
                        break;
                    case 2://我有服务
                        Intent intent2= new Intent(MySupplyActivity.this, PostServiceActivity.class);
                        jumpActivity(intent2);
                        break;
                }
            }
        });
    }
}
