/*
 * Sign-in screen with two tabs in a ViewPager: MySignFragment at page 0 and MySignMonthLogFragment
 * at page 1. The header tabs switch pages on click, and setPageSelected keeps their styling in
 * step with the visible page, whether it changed by click or swipe. loadData opens the first tab
 * and calls fetchAuth. If the server answers ret "1", a title-bar icon appears whose popup leads
 * to SignListActivity. An EventBus event of type 1 with message "success" switches to the log tab.
 */
package cn.galvorix.activity.mine.sign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.BasePopUpWindowModel;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 我的签到
 */
public class MySignActivity extends BaseActivity {
    private LinearLayout m_layoutSign;
    private TextView m_textSign;
    private ImageView m_lineSign;

    private LinearLayout m_layoutSignLog;
    private TextView m_textSignLog;
    private ImageView m_lineSignLog;

    private ViewPager m_viewpager;

    /**
     * List order fixes page positions: sign at 0, log at 1.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * Index of the highlighted tab, written only by setPageSelected.
     */
    private int m_nIndex = 0;

    @Override
    public int getMainLayout() {
        return R.layout.activity_my_sign;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setTitle("签到");

        m_layoutSign = (LinearLayout) findViewById(R.id.layout_sign);
        m_textSign = (TextView) findViewById(R.id.text_sign);
        m_lineSign = (ImageView) findViewById(R.id.line_sign);

        m_layoutSignLog = (LinearLayout) findViewById(R.id.layout_sign_log);
        m_textSignLog = (TextView) findViewById(R.id.text_sign_log);
        m_lineSignLog = (ImageView) findViewById(R.id.line_sign_log);

        m_viewpager = (ViewPager) getViewById(R.id.m_viewpager);

        m_layoutSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(0);
            }
        });

        m_layoutSignLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewpager.setCurrentItem(1);
            }
        });

        MySignFragment fragment1 = new MySignFragment();
        m_listFragment.add(fragment1);
        MySignMonthLogFragment fragment2 = new MySignMonthLogFragment();
        m_listFragment.add(fragment2);

        // Swipes reach setPageSelected through this listener, so the tab styling follows the page.
        m_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewpager.setAdapter(pagerAdapter);
    }

    @Override
    protected void loadData() {
        updateSuccessView();
        // ViewPager does not dispatch onPageSelected when the requested page is already current.
        // setPageSelected(0) is therefore called directly to style the first tab on open.
        m_layoutSign.performClick();
        setPageSelected(0);
        fetchAuth();
    }

    /**
     * Created on the main thread, so messages from fetchAuth's callback are handled on the main
     * looper. A what of 1 shows the more-info icon, and any other value hides it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setShowRight1Image(true);
                setResourceRight1Image(R.mipmap.icon_more_info);
            } else {
                setShowRight1Image(false);
            }
        }
    };
    private void fetchAuth() {
        MyApplication application = (MyApplication) getApplication();
        Call<Object> call = UtilHttpRequest.getISignResource().FetchAuth(application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                String ret = map.get("ret");
                // Only a non-empty ret equal to "1" shows the icon; a missing key or any other
                // value hides it.
                if (!StringUtils.isEmpty(ret) && ret.equals("1")) {
                    handler.sendEmptyMessage(1);

                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(String string) {
                // A failed request hides the icon directly, without going through the handler.
                setShowRight1Image(false);
            }
        });
    }

    /**
     * Builds a one-entry popup. Position 0 opens SignListActivity, and any other position is
     * ignored.
     */
    @Override
    public void action_Right1Image(View v) {
        List<BasePopUpWindowModel> list = new ArrayList<>();
        BasePopUpWindowModel model = new BasePopUpWindowModel();
        model.m_nId = R.mipmap.icon_pop_ticket;
        model.m_szName = "查看签到列表";
        list.add(model);

        ShowPopupWindow(v, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        MySignActivity.this.jumpActivity(new Intent(MySignActivity.this, SignListActivity.class));
                        break;
                }

            }
        });
    }

    /**
     * Resets both tabs to unselected grey text with a hidden underline, then highlights only the
     * tab at nIndex. Values other than 0 or 1 leave both tabs unselected.
     */
    private void setPageSelected(int nIndex) {
        m_nIndex = nIndex;

        m_textSign.setSelected(false);
        m_textSign.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSign.setVisibility(View.INVISIBLE);
        // The underline colour is red in both states; only its visibility marks the selected tab.
        m_lineSign.setBackgroundColor(getResources().getColor(R.color.red));

        m_textSignLog.setSelected(false);
        m_textSignLog.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineSignLog.setVisibility(View.INVISIBLE);
        m_lineSignLog.setBackgroundColor(getResources().getColor(R.color.red));

        if (nIndex == 0) {
            m_textSign.setSelected(true);
            m_textSign.setTextColor(getResources().getColor(R.color.red));
            m_lineSign.setVisibility(View.VISIBLE);
            m_lineSign.setBackgroundColor(getResources().getColor(R.color.red));
        } else if (nIndex == 1) {
            m_textSignLog.setSelected(true);
            m_textSignLog.setTextColor(getResources().getColor(R.color.red));
            m_lineSignLog.setVisibility(View.VISIBLE);
            m_lineSignLog.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Serves fragments from m_listFragment by position, so the page count follows that list's
     * size.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return m_listFragment.get(arg0);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            setPageSelected(arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel model) {
        // Both conditions must hold: type 1 and message "success". The tab is then switched by
        // click, and setPageSelected(1) styles it even if page 1 was already showing.
        if (model.getType() == 1 & model.getMsg().equals("success")){
            m_layoutSignLog.performClick();
            setPageSelected(1);
        }
    }

}
