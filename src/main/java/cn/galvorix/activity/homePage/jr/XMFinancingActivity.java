/*
 * Shows the detail page of one financing request, identified by the "uid" intent extra. loadData
 * fetches the record, and updateUI fills the text fields, the head image, an image pager with its
 * dots, and three tabbed fragments. In onResume a single-thread scheduler starts advancing
 * m_currentItem every three seconds and posting to the handler, which moves the image pager on the
 * main thread; onPause stops it. Swiping the pager keeps the dots and m_currentItem in step. The
 * favorite button calls AddFavorite or DeleteFavorite depending on m_bIsCollection, and
 * onBtnCancel returns that flag as the activity result.
 */
package cn.galvorix.activity.homePage.jr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.entrepreneurship.SpaceFragment;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.XMFinancing;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * 项目详情
 */
public class XMFinancingActivity extends BaseActivity
{
    /**
     * Record id read from the "uid" extra; the detail request and both favorite requests send it,
     * together with the session id.
     */
    private String m_uId;
    protected ImageView m_imageHead;
    private TextView m_textName;
    private TextView m_textType;
    private TextView m_textStep;
    private TextView m_textIndustry;
    private TextView m_textAddress;
    private TextView m_textAuthentication;
    private TextView m_textScale;
    private LinearLayout m_layoutIntroduce;
    private LinearLayout m_layoutTeam;
    private LinearLayout m_layouProspectus;
    private TextView m_textIntroduce;
    private TextView m_textTeam;
    private TextView m_textProspectus;
    private ImageView m_lineIntroduce;
    private ImageView m_lineTeam;
    private ImageView m_lineProspectus;
    private ViewPager m_viewPager;
    /**
     * Holds the three tab fragments in tab order (introduction, team, business plan), so list
     * index equals pager position; setFragment appends to it and never clears it.
     */
    private List<Fragment> m_listFragment = new ArrayList<Fragment>();

    private ImageView m_ivStore;                    //收藏的图片
    private TextView m_tvStore;                     //收藏的文字
    private MyApplication m_application;
    /**
     * Detail record stored by updateUI; it stays null until the detail request succeeds, yet the
     * contact click handler reads its id_Creator.
     */
    private XMFinancing m_model;
    /**
     * True while the record is in the user's favorites. It is set from isCollection in updateUI
     * and by the favorite responses, and it is returned to the caller in onBtnCancel.
     */
    private boolean m_bIsCollection;
    
    private ViewPager m_imagePager;
    private LinearLayout m_layoutImageAd;
    private LinearLayout m_layoutDot;
    /**
     * Image URLs for the carousel. updateUI appends the logo on each call, and MyPageAdapter
     * builds one ImageView per entry, so the list must be filled before the adapter is created.
     */
    private ArrayList<String> m_listTemp;
    /**
     * Dot views for the carousel, where index equals page position; rebuilt by each updateUI call.
     */
    private List<View> m_dots;
    private MyPageAdapter m_pageAdapter;
    /**
     * Page the carousel should show. The timer thread writes it, and updateImageDot writes it when
     * a page is selected.
     */
    private int m_currentItem;
    /**
     * Created anew in every onResume and shut down in onPause, because an executor that has been
     * shut down rejects new tasks.
     */
    private ScheduledExecutorService m_scheduledExecutorService;

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread; the message carries no data and the target page is read from m_currentItem.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_imagePager.setCurrentItem(m_currentItem);
        }
    };

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_xm_financing;
    }

    @Override
    protected void initVariables()
    {
        // Null when the launching intent has no "uid" extra; the value is sent unchanged in every
        // request.
        m_uId = getIntent().getStringExtra("uid");
        m_application=(MyApplication)getApplication();

        // Created here, before any data arrives, so the timer task and MyPageAdapter can read it
        // while it is still empty.
        m_listTemp=new ArrayList<String>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("融资需求详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.xm_financing_name);
        m_textIndustry = (TextView) findViewById(R.id.xm_financing_industry);
        m_textAuthentication = (TextView) findViewById(R.id.xm_financing_authentication);
        m_textAddress = (TextView) findViewById(R.id.xm_financing_address);
        m_textType = (TextView) findViewById(R.id.xm_financing_type);
        m_textScale = (TextView) findViewById(R.id.xm_financing_scale);
        m_textStep = (TextView) findViewById(R.id.xm_financing_step);
        
        m_layoutIntroduce = (LinearLayout) findViewById(R.id.layout_xm_financing_introduce);
        m_textIntroduce = (TextView) findViewById(R.id.text_xm_financing_introduce);
        m_lineIntroduce = (ImageView) findViewById(R.id.line_xm_financing_introduce);
        m_layoutTeam = (LinearLayout) findViewById(R.id.layout_xm_financing_team);
        m_textTeam = (TextView) findViewById(R.id.text_xm_financing_team);
        m_lineTeam = (ImageView) findViewById(R.id.line_xm_financing_team);
        m_layouProspectus = (LinearLayout) findViewById(R.id.layout_xm_financing_prospectus);
        m_textProspectus = (TextView) findViewById(R.id.text_xm_financing_prospectus);
        m_lineProspectus = (ImageView) findViewById(R.id.line_xm_financing_prospectus);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        
        m_ivStore=(ImageView) findViewById(R.id.iv_store);
        m_tvStore=(TextView) findViewById(R.id.tv_store);

        // Online contact opens the login screen when there is no session; otherwise it contacts
        // the record's creator, which relies on m_model having been loaded.
        findViewById(R.id.ll_online_ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(XMFinancingActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(XMFinancingActivity.this, m_model.id_Creator);
                }
            }
        });

        // Favorite toggle: a logged-out user goes to login first; otherwise the current flag picks
        // whether to remove or add the favorite.
        findViewById(R.id.ll_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(XMFinancingActivity.this, LoginActvity.class));
                } else {
                    if (m_bIsCollection) {
                            DeleteFavorite();
                    } else {
                            AddFavorite();
                    }
                }
            }
        });

        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);
        // 增加广告页面响应侦听器
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 广告点焦点维护
                updateImageDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1.0f, 0);
    }

    /**
     * Highlights only the dot at position, e.g. with three dots and position 1 dot 1 gets
     * dot_focused and dots 0 and 2 get dot_normal. When StringUtils.isEmpty reports m_dots empty,
     * nothing changes, m_currentItem included.
     */
    private void updateImageDot(int position) {
        if (!StringUtils.isEmpty(m_dots)) {
            // 广告点焦点维护
            for (int i = 0; i<m_dots.size(); i++) {
                if (i == position) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            m_currentItem = position;
        }
    }

    @Override
    protected void onResume() {
        // Fixed delay means the first run happens 3 seconds after resume and each later run starts
        // 3 seconds after the previous one ends.
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();    //滚动图片发生变化
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);               //间隔3秒进行发送
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With the default executor policy, shutdown cancels the pending periodic run, so the
        // carousel stops advancing while the page is not visible.
        m_scheduledExecutorService.shutdown();      //当前页面暂停关闭子线程
    }

    /**
     * Runs on the scheduler thread and touches no views; it only computes the next index and hands
     * the page change to the main-thread handler.
     */
    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // Wraps to the first image, e.g. with 3 URLs index 2 becomes 0; with one URL
                    // it stays 0. With an empty list the modulo throws, the catch logs it, and no
                    // message is sent.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size(); //图片写到最后一张，再切换至第一张
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 取消收藏融资需求
     */
    private void DeleteFavorite() {
        // Sends the record id and session; only a "ret" of "ok" clears the flag and refreshes the
        // button, while other replies and failures leave the state unchanged.
        IEntrepreneurResource request = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = request.DelFavorite(m_uId, m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null && map.get("ret").equals("ok")) {
                    m_bIsCollection = false;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String result) {

            }
        });
    }

    /**
     * 添加收藏融资需求
     */
    private void AddFavorite() {
        // Adds the record under the category label "融资需求". Both "ok" and "exist" count as
        // favorited, so a record that was already saved still shows as collected.
        IEntrepreneurResource request = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = request.AddFavorite(m_uId, "融资需求", m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (map != null) {
                    String result = map.get("ret");
                    if (result.equals("ok")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    } else if (result.equals("exist")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String result) {
            }
        });
    }

    //收藏操作UI更新
    public void updateFavorite() {
        // Reads only m_bIsCollection, so it must be called after every change to that flag to keep
        // the icon and text in sync.
        if (m_bIsCollection) {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    @Override
    protected void loadData()
    {
        FetchJrProductDetail();
    }

    /**
     * 获取融资需求详情
     */
    public void FetchJrProductDetail()
    {
        // On success the record is rendered by updateUI before updateSuccessView runs; on failure
        // only updateErrorView runs.
        IEntrepreneurResource request = UtilHttpRequest.getIEntrepreneurResource();
        Call<XMFinancing> call = request.XMFinancingDetail(m_uId, m_application.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack()
        {
            @Override
            public void onSuccess(Object model)
            {
                updateUI((XMFinancing) model);
                updateSuccessView();
            }

            @Override
            public void onFailure(String error)
            {
                updateErrorView();
            }
        });
    }

    private void updateUI(XMFinancing model)
    {
        String image = model.logo;
        // Appends rather than replaces, so calling updateUI a second time would add the logo again
        // and yield two carousel pages.
        m_listTemp.add(image);
        m_dots = new ArrayList<View>();
        // With more than one URL a dot is built per page, with dot 0 focused; otherwise the head
        // image is shown instead. The ad layout is hidden in both branches.
        if (m_listTemp.size() > 1) {
            m_layoutImageAd.setVisibility(View.GONE);
            for (int i = 0; i < m_listTemp.size(); i++) {
                // 广告点维护
                View dot = LayoutInflater.from(this).inflate(R.layout.layout_dot, null);
                m_layoutDot.addView(dot);
                View viewDot = getViewById(dot, R.id.view_dot);
                if (i == 0) {
                    viewDot.setBackgroundResource(R.drawable.dot_focused);
                }
                viewDot.setTag(i);
                m_dots.add(viewDot);
            }
        } else {
            m_layoutImageAd.setVisibility(View.GONE);
            m_imageHead.setVisibility(View.VISIBLE);
        }
        // The adapter copies m_listTemp when it is constructed, so it has to be built after the
        // logo has been appended.
        m_pageAdapter = new MyPageAdapter(this);
        m_imagePager.setAdapter(m_pageAdapter);
        m_textName.setText(StringUtils.checkEmpty(model.title));
        m_textType.setText(StringUtils.checkEmpty(model.financeType));
        m_textScale.setText(StringUtils.checkEmpty(model.scale));
        m_textStep.setText(StringUtils.checkEmpty(model.financeStep));
        m_textIndustry.setText(StringUtils.checkEmpty(model.industry));
        m_textAuthentication.setText(StringUtils.checkEmpty(model.authentication_Id));
        // Province, city, district and street parts are joined with no separator before the empty
        // check.
        m_textAddress.setText(StringUtils.checkEmpty(model.provinceId+model.cityId+model.districtId+model.address));
        // Must be assigned before setFragment, which reads m_model.introduction.
        m_model = model;
        ImageLoaderUtil.defaultImage(m_imageHead, model.logo, R.mipmap.image_load_ex);
        setFragment();
        // Only an isCollection value of 1 counts as favorited; any other value shows the record as
        // not collected.
        m_bIsCollection = m_model.isCollection == 1;
        updateFavorite();
    }

    /**
     * Wires the tab headers to pages 0, 1 and 2 and creates one SpaceFragment per tab, passing its
     * text under the "brief" key. When introduction is null, all three tabs receive empty strings.
     */
    private void setFragment() {
        m_layoutIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layouProspectus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });
        String productIntroduction = "";
        String productTeam = "";
        String productProspectus = "";
        XMFinancing.Introduction introduction = m_model.introduction;
        if (introduction != null) {
            productIntroduction = introduction.financeIntroduction;
            productTeam = introduction.teamIntroduction;
            productProspectus = introduction.businessPlan;
        }

        Fragment introFragment = new SpaceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("brief", productIntroduction);
        introFragment.setArguments(bundle2);
        m_listFragment.add(introFragment);

        Fragment websiteFragment = new SpaceFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("brief", productTeam);
        websiteFragment.setArguments(bundle3);
        m_listFragment.add(websiteFragment);

        Fragment linkmanFragment = new SpaceFragment();
        Bundle bundle4 = new Bundle();
        bundle4.putString("brief", productProspectus);
        linkmanFragment.setArguments(bundle4);
        m_listFragment.add(linkmanFragment);

        // Setting the listener before the adapter means later page changes restyle the tab headers
        // through setPageSelected.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        FragmentManager fragmentManager = getSupportFragmentManager();
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(fragmentManager);
        m_viewPager.setAdapter(pagerAdapter);
    }

    /**
     * First resets all three tabs to grey text with a hidden underline, then highlights only the
     * tab at arg0; a value outside 0 to 2 leaves every tab unselected.
     */
    private void setPageSelected(int arg0) {
        m_textIntroduce.setSelected(false);
        m_textIntroduce.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIntroduce.setVisibility(View.INVISIBLE);
        m_lineIntroduce.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textTeam.setSelected(false);
        m_textTeam.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineTeam.setVisibility(View.INVISIBLE);
        m_lineTeam.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textProspectus.setSelected(false);
        m_textProspectus.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineProspectus.setVisibility(View.INVISIBLE);
        m_lineProspectus.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        if (arg0 == 0) {
            m_textIntroduce.setSelected(true);
            m_textIntroduce.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineIntroduce.setVisibility(View.VISIBLE);
            m_lineIntroduce.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        } else if (arg0 == 1) {
            m_textTeam.setSelected(true);
            m_textTeam.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineTeam.setVisibility(View.VISIBLE);
            m_lineTeam.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        } else if (arg0 == 2) {
            m_textProspectus.setSelected(true);
            m_textProspectus.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineProspectus.setVisibility(View.VISIBLE);
            m_lineProspectus.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        }

    }

    /**
     * Serves fragments by index from m_listFragment, so the tab click positions 0 to 2 must match
     * the order in which setFragment adds them.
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

    /**
     * Only page selection is handled here; scroll events are ignored.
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
            setPageSelected(arg0);
        }

    }

    /**
     * Builds one ImageView per URL when it is constructed, storing the URL in the view's tag.
     * Images are loaded only when a page is instantiated, with the startup image shown while
     * loading, for an empty URI and on failure, and cached in memory and on disk as RGB_565.
     */
    public class MyPageAdapter extends PagerAdapter
    {
        private DisplayImageOptions options;
        private List<View> list;

        public MyPageAdapter(Context context)
        {
            options=new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.startup)
                    .showImageForEmptyUri(R.mipmap.startup).showImageOnFail(R.mipmap.startup).delayBeforeLoading(0)
                    .cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            list = new ArrayList<View>();
            ImageView view;
            for (String image : m_listTemp)
            {
                view = new ImageView(context);
                String imgUrl = image;
                try
                {
                    view.setTag(imgUrl);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(view);
            }
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // 网络图片显示
            ImageView v = (ImageView) list.get(position);
            // Concatenating with "" turns the tag into the URL string; a null tag becomes the text
            // "null".
            ImageLoaderUtil.displayImage(v, options, "" + v.getTag());
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes the view from the container but keeps it in list, so the same ImageView is
            // added again when the page comes back.
            container.removeView(list.get(position));
        }
    }

    @Override
    public void onBtnCancel() {
        // Returns the current favorite flag under "m_bIsCollection" with RESULT_OK, for the
        // launching screen to read.
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }
}
