/*
 * Shows three content pages (policy, industry trends and opinion fragments) in a ViewPager under a
 * row of three tabs, with a title bar that can switch into a search box. The three fragments must
 * be in m_listFragment, in tab order, before the pager adapter asks for pages, because page index,
 * tab index and onActivityResult routing all use that list position. Tab clicks move the pager,
 * and MyOnPageChangeListener feeds every page change, from a click or a swipe, into
 * setPageSelected so only the current tab is highlighted. Search text is broadcast on the default
 * EventBus rather than handed to a fragment directly, and a news-alert list is fetched from the
 * server on resume when the stored one is empty.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.ImsNewsAlert;
import cn.galvorix.model.ImsNewsAlertMark;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.Cmd;
import cn.galvorix.utils.impl.SetMgr;
import cn.galvorix.view.EditTextWithDel;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class DecisionSupportActivity extends BaseActivity {

    private TextView m_textBack;
    private TextView m_mTextTitle;
    private ImageView m_imgMore;
    private ImageView m_imgSearch;
    private TextView m_textCancel;
    private EditTextWithDel m_editSearch;

    private LinearLayout m_layoutPolicy;
    private TextView m_textPolicy;
    private ImageView m_linePolicy;
    private LinearLayout m_layoutIndustryTrends;
    private TextView m_textIndustryTrends;
    private ImageView m_lineIndustryTrends;

    private LinearLayout m_layoutOpinion;
    private TextView m_textOpinion;
    private ImageView m_lineOpinion;
    private ViewPager m_mViewpager;
    /**
     * Fixed order that every index in this class relies on: 0 policy, 1 industry trends, 2
     * opinion.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * Last text submitted from the search box; it is also posted on the EventBus, so readers of
     * this field and subscribers see the same query.
     */
    public String m_szSearch = "";
    /**
     * Static, so the comma-separated menu string and its split array are shared by all instances
     * and rewritten each time MenusList runs.
     */
    static String m_menus;
    static String[] m_menusPolicyList;
    private List<ImsNewsAlertMark> m_newsAlertList;
    private boolean m_bfirst=false;
    private MyApplication m_application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_decision_support;
    }
    @Override
    public void onResume() {
        // The fetch runs only when m_bfirst is true and the application reports a login; an empty
        // list triggers GetMyNewsAlert, which appends into this same list object.
        if(m_bfirst  && m_application.IsLogin())
        {
            m_newsAlertList = m_application.m_IMCImpl.GetNewsAlertMark();
            if(m_newsAlertList.size() == 0) {
                GetMyNewsAlert();
            }
        }
        super.onResume();
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.setHiddenTitleView();
        this.updateSuccessView();

        m_layoutPolicy = (LinearLayout) findViewById(R.id.layout_policy);
        m_textPolicy = (TextView) findViewById(R.id.text_policy);
        m_linePolicy = (ImageView) findViewById(R.id.line_policy);

        m_layoutIndustryTrends = (LinearLayout) findViewById(R.id.layout_industry_trends);
        m_textIndustryTrends = (TextView) findViewById(R.id.text_industry_trends);
        m_lineIndustryTrends = (ImageView) findViewById(R.id.line_industry_trends);

        m_layoutOpinion = (LinearLayout) findViewById(R.id.layout_opinion);
        m_textOpinion = (TextView) findViewById(R.id.text_opinion);
        m_lineOpinion = (ImageView) findViewById(R.id.line_opinion);

        m_mViewpager = (ViewPager) findViewById(R.id.m_viewpager);
        m_imgSearch = (ImageView) getViewById(R.id.img_right2);
        m_imgMore =  (ImageView) getViewById(R.id.img_right1);
        m_mTextTitle =  (TextView) getViewById(R.id.text_title);
        m_textBack =  (TextView) getViewById(R.id.text_back);
        m_editSearch = (EditTextWithDel) getViewById(R.id.edit_search);
        m_textCancel = (TextView)  getViewById(R.id.text_cancel);
        // The search box and its cancel button start hidden, so the bar shows the title, search
        // icon and more icon until the search icon is tapped.
        m_textCancel.setVisibility(View.GONE);
        m_editSearch.setVisibility(View.GONE);
        m_mTextTitle.setText("　决策支持");
        m_imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_imgSearch.setVisibility(View.GONE);
                m_imgMore.setVisibility(View.GONE);
                m_editSearch.setVisibility(View.VISIBLE);
                m_editSearch.setText("");
                m_textCancel.setVisibility(View.VISIBLE);
                m_mTextTitle.setVisibility(View.GONE);
            }
        });
        m_textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_imgSearch.setVisibility(View.VISIBLE);
                m_imgMore.setVisibility(View.VISIBLE);
                m_editSearch.setVisibility(View.GONE);
                m_textCancel.setVisibility(View.GONE);
                m_mTextTitle.setVisibility(View.VISIBLE);
            }
        });
        // Fires for any editor action (such as the keyboard's search or done key), not for each
        // typed character.
        m_editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                m_szSearch = m_editSearch.getText().toString();
                EventBus.getDefault().post(new EventBaseModel(m_szSearch,-1));
                // Returning false lets the default editor handling run after the query has been
                // posted.
                return false;
            }
        });
        m_textBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        m_imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<BasePopUpWindowModel> list = new ArrayList<BasePopUpWindowModel>();
                BasePopUpWindowModel model = new BasePopUpWindowModel();
                model.m_nId = R.mipmap.icon_pop_onlineservice;
                model.m_szName ="索 取 报 告";
                list.add(model);
                BasePopUpWindowModel model1 = new BasePopUpWindowModel();
                model1.m_nId = R.mipmap.icon_pop_release;
                model1.m_szName ="修改关键词";
                list.add(model1);
                // The popup's item positions follow the order the two models were added to the
                // list, so reordering the list also changes which case below runs.
                ShowPopupWindow(v,list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                CMTool.jumpContact(DecisionSupportActivity.this, Cmd.OnlineUserId);
                                break;
                            case 1:
                                Intent intent = new Intent(DecisionSupportActivity.this, OrgPolicySupport.class);
                                // The "update" extra set to true is passed to OrgPolicySupport.
                                intent.putExtra("update", true);
                                jumpActivity(intent);
                                break;
                        }
                    }
                });
            }
        });
        m_layoutPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(0);
            }
        });
        m_layoutIndustryTrends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(1);
            }
        });
        m_layoutOpinion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_mViewpager.setCurrentItem(2);
            }
        });
        m_mViewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_mViewpager.setAdapter(pagerAdapter);
        // performClick runs the policy tab's listener, which calls setCurrentItem(0).
        m_layoutPolicy.performClick();
        // Needed because the pager is already at item 0, so setCurrentItem(0) does not fire
        // onPageSelected, and without this call no tab would be highlighted at start.
        setPageSelected(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is used as the index of the page fragment that receives the result
        Fragment fragment = m_listFragment.get(resultCode);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initVariables() {
        m_application = ((MyApplication) getApplication());
        // Loads the menu names before the fragments are created.
        MenusList();
        Fragment fragment = new DecisionPolicyFragment();
        m_listFragment.add(fragment);

        Fragment fragment1 = new DecisionIndustryTrendsFragment();
        m_listFragment.add(fragment1);

        Fragment fragment2 = new DecisionOpinionFragment();
        m_listFragment.add(fragment2);
    }
    @Override
    protected void loadData() {
    }
    /**
     * Back action from the base class: it first leaves search mode if the search box is open, and
     * only finishes the activity when it is already closed.
     */
    @Override
    public void onBtnCancel() {
        if(m_editSearch.getVisibility() == View.VISIBLE) {
            m_imgSearch.setVisibility(View.VISIBLE);
            m_imgMore.setVisibility(View.VISIBLE);
            m_editSearch.setVisibility(View.GONE);
            m_textCancel.setVisibility(View.GONE);
            m_mTextTitle.setVisibility(View.VISIBLE);
        }else{
            finish();
            // Plays a left-to-right slide in place of the default finish transition.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    private void MenusList(){

        // The stripping turns a stored list such as "[a, b, c]" into "a,b,c"; it removes every
        // space, including any inside a name.
        m_menus =  SetMgr.GetString("decision","").replace("[","").replace("]","").replace(" ","");
        String szMenus = "政策快讯,产业动态,他山之石";
        // The default is 14 characters (three four-character names plus two commas), so a stored
        // value is kept only if non-empty and exactly 14 characters long; a reordering of the same
        // three names passes, while a missing or extra name resets the stored value to the
        // default.
        if(m_menus.equals("") || m_menus.length() != szMenus.length()){
            m_menus = szMenus;
            SetMgr.PutString("decision",m_menus);
        }
        // With the default string this yields three entries, one per tab.
        m_menusPolicyList = m_menus.split(",");
    }
    public void GetMyNewsAlert() {
        MyApplication m_application = this.m_application;
        String szSSID =  MyApplication.m_szSessionId;
        // The request carries only the current session id from MyApplication.
        Call<List<ImsNewsAlert>> call = UtilHttpRequest.getINewsResources().FetchNewsAlert(szSSID);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Each alert is wrapped in a new ImsNewsAlertMark whose only set field is the
                // alert.
                List<ImsNewsAlert> listTemp = ImsNewsAlert.parse(jsonArray);
                List<ImsNewsAlertMark> listMarkTemp = new ArrayList<ImsNewsAlertMark>();
                for(int i=0;i<listTemp.size();i++)
                {
                    ImsNewsAlertMark entity = new ImsNewsAlertMark();
                    entity.m_imsNewsAlert = listTemp.get(i);
                    listMarkTemp.add(entity);
                }
                // Appends rather than replaces, and relies on m_newsAlertList having been
                // assigned, as onResume does before calling this method.
                m_newsAlertList.addAll(listMarkTemp);
            }

            @Override
            public void onFailure(String szError) {
            }
        });
    }
    /**
     * Serves the prebuilt fragments from m_listFragment instead of creating new ones, so each
     * position always maps to the same instance; the page count is that list's size, three after
     * initVariables.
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
    /**
     * Only onPageSelected does anything; scroll callbacks are left empty because tab styling
     * changes only once a page is settled.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int position) { }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) { }
        @Override
        public void onPageSelected(int position) {
            setPageSelected(position);
        }
    }
    /**
     * First resets all three tabs to unselected (tvc6 text colour, hidden underline), then
     * highlights only the tab matching position; a position outside 0 to 2 leaves every tab
     * unselected.
     */
    private void setPageSelected(int position){
        m_textPolicy.setSelected(false);
        m_textPolicy.setTextColor(getResources().getColor(R.color.tvc6));
        m_linePolicy.setVisibility(View.INVISIBLE);
        // The underline colour is always red, so only its visibility tells selected from
        // unselected.
        m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));
        m_textIndustryTrends.setSelected(false);
        m_textIndustryTrends.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIndustryTrends.setVisibility(View.INVISIBLE);
        m_lineIndustryTrends.setBackgroundColor(getResources().getColor(R.color.red));
        m_textOpinion.setSelected(false);
        m_textOpinion.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineOpinion.setVisibility(View.INVISIBLE);
        m_lineOpinion.setBackgroundColor(getResources().getColor(R.color.red));
        // Example: position 1 runs the reset and then the middle branch, giving red text and a
        // visible underline for industry trends only.
        if (position == 0){
            m_textPolicy.setSelected(true);
            m_textPolicy.setTextColor(getResources().getColor(R.color.red));
            m_linePolicy.setVisibility(View.VISIBLE);
            m_linePolicy.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(position == 1) {
            m_textIndustryTrends.setSelected(true);
            m_textIndustryTrends.setTextColor(getResources().getColor(R.color.red));
            m_lineIndustryTrends.setVisibility(View.VISIBLE);
            m_lineIndustryTrends.setBackgroundColor(getResources().getColor(R.color.red));
        }else if(position == 2) {
            m_textOpinion.setSelected(true);
            m_textOpinion.setTextColor(getResources().getColor(R.color.red));
            m_lineOpinion.setVisibility(View.VISIBLE);
            m_lineOpinion.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }
}
