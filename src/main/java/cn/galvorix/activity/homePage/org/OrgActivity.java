/*
 * Builds the government-services home screen: a fixed six-entry grid of functions and a
 * three-image banner that advances itself. Grid taps are checked first for login, then for the
 * application's m_bIsGov flag, and only then routed by the tapped item's label to another screen.
 * The decision-support entry first fetches the user's concern keys and stores them on the
 * application object. The banner's current page lives in m_currentItem, which is shared by the
 * swipe listener, dot taps and a background task. That task starts in onStart, bumps the page
 * every three seconds and hands the change to the main thread through handler.
 */
package cn.galvorix.activity.homePage.org;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.activity.mine.mymeeting.MyMeetingManagerActivity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.GridItem;
import cn.galvorix.model.MyConcernKeysModel;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.view.MyGridView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

/**
 * 政务通
 */
public class OrgActivity extends BaseActivity {
    private MyApplication m_application;
    private ImageView m_imageBackground;
    private MyGridView m_gridViewFactory;

    private ViewPager m_viewPager;
    /**
     * Banner pages. Each ImageView is created once in FechMainPageAD and reused by MyPageAdapter
     * for its position, so this list's size is the page count used by the adapter, the dots and
     * the auto-advance modulo.
     */
    private ArrayList<ImageView> m_listTemp;

    /**
     * Parallel to m_nameF: initVariables pairs entry i of each array into one GridItem and loops
     * over this array's length, so both arrays must keep the same length and order.
     */
    private int[] m_imageF = {R.mipmap.icon_zwt_company,R.mipmap.icon_zwt_notify,R.mipmap.icon_zwt_support,R.mipmap.icon_zwt_project,
            R.mipmap.icon_zwt_check,R.mipmap.icon_zwt_analyse};
    /**
     * These labels are also the keys of the switch in the grid click listener; changing a label
     * here without changing its case leaves that tile doing nothing.
     */
    private String[] m_nameF = {"管企业", "发通知", "决策支持", "管会议", "做调研", "对标分析"};

    private List<GridItem> m_factoryList;
    private MyFactoryAdapter m_adapterTool;

    private LinearLayout m_layoutDot;
    private LinearLayout m_layoutImageAd;
    /**
     * Indicator views under the banner, one per page, in page order; null until FechMainPageAD
     * runs, which updateImageDot checks for.
     */
    private List<View> m_dots;
    private MyPageAdapter m_pageAdapter;

    //记录当前的页数
    private int m_currentItem;
    //定义一个计划任务
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    public int getMainLayout() {
        return R.layout.activity_org;
    }

    @Override
    protected void initVariables() {
        m_application=(MyApplication)getApplication();
        m_listTemp=new ArrayList<ImageView>();
        m_factoryList=new ArrayList<GridItem>();
        for(int i=0;i<m_imageF.length;i++){
            GridItem gridItem=new GridItem(m_nameF[i],m_imageF[i]);
            m_factoryList.add(gridItem);
        }
        m_adapterTool=new MyFactoryAdapter(this,m_factoryList);
    }

    @Subscribe
    public void onEventMainThread(final EventBaseModel event) {
        // Event type -2 refreshes the cached concern keys on the application object; the failure
        // callback does nothing, so the previous model stays in place.
        if(event.getType() == -2)
        {
            Call<Object> call = UtilHttpRequest.getIOrgResource().FetchMyConcern(MyApplication.m_szSessionId);
            UtilModel.FetchList(OrgActivity.this, call, new ResultArrayCallBackNew() {
                @Override
                public void onSuccess(ArrayList jsonArray)
                {
                    m_application.m_myConcernKeysModel=new MyConcernKeysModel(jsonArray);
                }

                @Override
                public void onFailure(String error)
                {
                }
            });
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("政务通");
        updateSuccessView();

        m_layoutDot=(LinearLayout)getViewById(R.id.layout_dot);
        m_layoutImageAd=(LinearLayout)getViewById(R.id.layout_image_ad);
        m_viewPager=(ViewPager)findViewById(R.id.viewpager_ad);

        m_imageBackground=(ImageView)findViewById(R.id.image_bg);
        m_gridViewFactory=(MyGridView)findViewById(R.id.gridview);

        CMTool.setHeightLinearLayout(this, m_layoutImageAd, 1080, 430, 1.0F, 0.0F);
        CMTool.setHeightLinearLayout(this, m_imageBackground, 720, 265, 1.0F, 0.0F);
        // Needs m_adapterTool, which is built in initVariables, to exist before this runs.
        m_gridViewFactory.setAdapter(m_adapterTool);

        //viewPager滑动事件
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the dots and m_currentItem in step with swipes and with the page changes
                // made through handler, so the auto-advance continues from the page the user left.
                updateImageDot(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        m_gridViewFactory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Logged-out users are sent to login instead of to the tapped function; logged-in
                // users who are not government users only get a notice.
                if (!m_application.IsLogin()){
                    Intent intent = new Intent(OrgActivity.this, LoginActvity.class);
                    jumpActivity(intent);
                }
                else{
                    //判断是否是政府部门用户
                    if(!m_application.m_bIsGov){
                        toast("您好！该权限只针对政府用户开放");
                    }
                    else{
                        // The item is read from m_factoryList by position, which matches the
                        // grid's order because the adapter wraps this same list.
                        GridItem item = m_factoryList.get(position);
                        switch (item.getName()) {
                            case "管企业":
                                jumpActivity(new Intent(OrgActivity.this, OrgCompanyManageActivity.class));
                                break;
                            case "发通知":
                                jumpActivity(new Intent(OrgActivity.this, OrgNoticeListActivity.class));
                                break;
                            case "决策支持": {
                                // The progress dialog cannot be cancelled by the user and is
                                // dismissed in either callback, so the request's result is what
                                // ends the wait.
                                CMTool.progressDialogShow(OrgActivity.this,"请稍等...", false);
                                Call<Object> call = UtilHttpRequest.getIOrgResource().FetchMyConcern(MyApplication.m_szSessionId);
                                UtilModel.FetchList(OrgActivity.this, call, new ResultArrayCallBackNew() {
                                    @Override
                                    public void onSuccess(ArrayList jsonArray) {
                                        CMTool.progressDialogDismiss();
                                        m_application.m_myConcernKeysModel = new MyConcernKeysModel(jsonArray);
                                        jumpActivity(new Intent(OrgActivity.this, DecisionSupportActivity.class));
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        CMTool.progressDialogDismiss();
                                        // Outcomes by error text: "Empty" opens OrgPolicySupport
                                        // instead of the decision screen, "Auth Error" shows a
                                        // re-login notice, and any other text, or null, only
                                        // closes the dialog.
                                        if ((error != null) && (error.equals("Empty"))) {
                                            jumpActivity(new Intent(OrgActivity.this, OrgPolicySupport.class));
                                        } else if ((error != null) && (error.equals("Auth Error"))) {
                                            toast("用户登录信息异常，请重新登录！");
                                        }
                                    }
                                });

                                break;
                            }
                            case "管会议":
                                jumpActivity(new Intent(OrgActivity.this, MyMeetingManagerActivity.class));
                                break;
                            case "做调研":
                                toast("该功能开发中,即将上线!");
                                break;
                            case "对标分析":
                                jumpActivity(new Intent(OrgActivity.this, OrgBenchmarkingAnalysisActivity.class));
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FechMainPageAD();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    //region Methods:私有方法
    //region FechMainPageAD:获取首页广告
    private void FechMainPageAD()
    {
        // Adds three fixed local banner images. Calling this again would append three more pages
        // and three more dots, since neither m_listTemp nor m_layoutDot is cleared here.
        ImageView imageView=new ImageView(this);
        imageView.setImageResource(R.mipmap.zwt_ad_03);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_listTemp.add(imageView);

        ImageView imageView1=new ImageView(this);
        imageView1.setImageResource(R.mipmap.zwt_ad_06);
        imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
        m_listTemp.add(imageView1);

        ImageView imageView2=new ImageView(this);
        imageView2.setImageResource(R.mipmap.zwt_ad_35);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        m_listTemp.add(imageView2);

        m_dots =new ArrayList<View>();
        m_layoutImageAd.setVisibility(View.VISIBLE);

        for (int i = 0; i < m_listTemp.size(); i++)
        {
            // One inflated dot per page. Only the first starts focused, matching page 0, and its
            // tag holds the page index that dotClick reads back.
            View inflateView= LayoutInflater.from(OrgActivity.this).inflate(R.layout.layout_dot, null);
            m_layoutDot.addView(inflateView);
            View view=getViewById(inflateView, R.id.view_dot);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.dot_focused);
            }
            view.setTag(i);
            m_dots.add(view);
        }

        // The adapter is attached only after m_listTemp is filled, so getCount sees all three
        // pages from the start.
        m_pageAdapter=new MyPageAdapter();
        m_viewPager.setAdapter(m_pageAdapter);
    }
    //endregion

    //region dotClick:点击下标签切换页面
    public void dotClick(View view)
    {
        Object tag = view.getTag();
        // Only views whose tag is an Integer page index move the pager; the dots get such tags in
        // FechMainPageAD.
        if (tag.getClass().equals(Integer.class))
        {
            int position = (Integer) tag;
            updateImageDot(position);
            m_viewPager.setCurrentItem(position);
        }
    }
    //endregion

    //region updateImageDot:选中当前页面下标
    private void updateImageDot(int position)
    {
        // Does nothing before the dots exist, so an early page event leaves m_currentItem
        // untouched.
        boolean bNullFlag=StringUtils.isEmpty(m_dots);
        if(!bNullFlag){
            for (int i = 0; i < m_dots.size(); i++)
            {
                if (i == position) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            m_currentItem = position;
        }
    }
    //endregion
    //endregion

    //ViewPager适配器
    public class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return m_listTemp.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key object.
            return view == o;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // Each position reuses the same ImageView from m_listTemp rather than creating a new
            // one, and destroyItem removes that same instance.
            ImageView v = m_listTemp.get(position);
            container.addView(v);
            return v;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(m_listTemp.get(position));
        }
    }

    //viewPager切换的线程
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            //同步更新页码并通知切换
            synchronized (m_viewPager){
                try {
                    // Wraps to the first page after the last: with three pages, 2 becomes (2+1)%3
                    // = 0. An empty page list throws ArithmeticException here, which the catch
                    // absorbs.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    // This runs on the executor thread, so the page change itself is posted to
                    // handler instead of touching the pager directly.
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and
     * applies m_currentItem there. setCurrentItem then fires onPageSelected, which redraws the
     * dots.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_viewPager.setCurrentItem(m_currentItem);
        }
    };

    //自定义GridView适配器
    public class MyFactoryAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private List<GridItem> list;

        public MyFactoryAdapter(Context context, List<GridItem> list) {
            super();
            this.list = list;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and caches the child views only for a new row; a recycled row reuses the
            // ViewHolder stored in its tag, and both paths then rebind the text and icon for the
            // current position.
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.item_zwt_gridview, null);
                holder = new ViewHolder();
                holder.imageView=(ImageView)convertView.findViewById(R.id.img_mine);
                holder.name=(TextView)convertView.findViewById(R.id.text_mine);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            holder.imageView.setImageResource(list.get(position).getImage());
            return convertView;
        }

        public class ViewHolder {
            private ImageView imageView;
            private TextView name;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh executor on every start, because onStop shuts the previous one down and a
        // shut-down executor accepts no new tasks.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes 3 s after start, then 3 s after each run finishes.
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the auto-advance while the screen is not visible; onStart sets up a new one.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
