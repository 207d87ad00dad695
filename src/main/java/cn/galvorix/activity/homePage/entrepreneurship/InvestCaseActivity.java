/*
 * Shows one investment case, identified by the "id" intent extra. loadData calls FetchCase, which
 * takes the first element of the returned list as a JSON string. updateUI reads named attributes
 * from that string through CmdPacket to fill the name, money, round, organisation and header
 * image. It then passes "projectBrief" to setFragment, which builds a single-page SpaceFragment
 * pager. An empty list or a failed request shows the error view.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.utils.cmdpacket.CmdPacket;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class InvestCaseActivity extends BaseActivity {

    protected ImageView m_imageHead;
    private TextView m_textName;
    private TextView m_textProgress;
    private TextView m_textOrg;
    private TextView m_textMoney;

    private String m_szId;
    private ViewPager m_viewPager;
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_invest_case;
    }

    @Override
    protected void initVariables() {
        // Case id sent by FetchCase; it is read here, before loadData runs.
        m_szId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("投资案例详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.case_name);
        m_textProgress = (TextView) findViewById(R.id.case_progress);
        m_textOrg = (TextView) findViewById(R.id.case_org);
        m_textMoney = (TextView) findViewById(R.id.case_money);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
    }

    @Override
    protected void loadData() {
        FetchCase();
    }

    private void FetchCase() {
        Call<Object> call =UtilHttpRequest.getIEntrepreneurResource().FetchCase(m_szId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList jsonArray) {
                // Only element 0 is used, and it is cast to String; any further elements are
                // ignored.
                if (jsonArray.size() > 0) {
                    updateUI((String) jsonArray.get(0));
                    updateSuccessView();
                } else {
                    updateErrorView();
                }
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    private void updateUI(String strJson) {
        CmdPacket cmdPacket = new CmdPacket();
        // The JSON string is loaded into CmdPacket, and each GetAttrib call below reads one value
        // by key.
        cmdPacket.SetString(strJson);
        m_textName.setText(cmdPacket.GetAttrib("name"));
        m_textMoney.setText(cmdPacket.GetAttrib("money"));
        m_textProgress.setText(cmdPacket.GetAttrib("round"));
        m_textOrg.setText(cmdPacket.GetAttrib("financingNme"));
        ImageLoaderUtil.defaultImage(m_imageHead, cmdPacket.GetAttrib("caseImg"), R.mipmap.startup);
        setFragment(cmdPacket.GetAttrib("projectBrief"));
    }

    /**
     * Adds one page whose brief is passed under the "brief" key. The adapter is created after the
     * add, so its count is 1.
     */
    private void setFragment(String britf) {

        Fragment fragment = new SpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brief", britf);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);
        MyFragmentPagerAdapter m_fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(m_fragmentPagerAdapter);
    }

    /**
     * Fragment的适配器类
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from m_listFragment, which holds the single brief page.
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }

    }

}
