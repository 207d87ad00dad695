/*
 * Shows the detail screen of one startup project whose id arrives as the "uid" intent extra,
 * fetching it with FetchFinancing and filling the text fields, header image, image carousel and a
 * three-tab ViewPager of SpaceFragment pages from the returned entity. The carousel advances on
 * its own: a single-thread scheduler started in onResume and shut down in onPause bumps the shared
 * m_currentItem, then a Handler message moves the pager on the UI thread, and manual swipes write
 * the same index back through updateImageDot. The favorite button adds or deletes the favorite on
 * the server according to m_bIsCollection and redraws the icon from the reply, and onBtnCancel
 * returns the final favorite state to the caller.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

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
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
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
 * 双创--创新项目详情
 *
 */

public class EIProjectDetailActivity extends BaseActivity {
    /**
     * Project id read from the "uid" extra; the same value keys the detail fetch and both the add
     * and delete favorite requests.
     */
    private String m_uId;//id
    /**
     * Mirrors the server's favorite state: it is seeded from model.isCollection in updateUI and
     * changed only by successful favorite replies, decides whether a tap on the store button adds
     * or deletes, and is returned in onBtnCancel.
     */
    private boolean m_bIsCollection=false;//是否收藏
    private MyApplication m_application;

    protected ImageView m_imageHead;
    private TextView m_textName;//项目名称
    private TextView m_textIndustry;//所属行业
    private TextView m_textContacts;//联系人
    private TextView m_textContactsType;//联系方式
    private TextView m_textAuthentication;//融资阶段

    private LinearLayout m_layoutIntroduce;//项目简介
    private TextView m_textIntroduce;//项目简介
    private ImageView m_lineIntroduce;//下划线
    private LinearLayout  m_layoutMarket;//市场定位
    private TextView m_textMarket;//市场定位
    private ImageView m_lineMarket;//下划线
    private LinearLayout m_layouBusinessModel;//商业模式
    private TextView m_textBusinessModel;//商业模式
    private ImageView m_lineBusinessModel;//下划线

    private ViewPager m_viewPager;
    /**
     * Filled by setFragment in the order introduction, business plan, team, so list index equals
     * the tab position 0 to 2 used by the tab click listeners and by setPageSelected.
     */
    private List<Fragment> m_listFragment=new ArrayList<>();//存放Fragment的ArrayList



    private ImageView m_ivStore;
    private TextView m_tvStore;

    /**
     * Assigned in updateUI once the detail fetch succeeds; the consult button reads id_Creator
     * from it and setFragment reads its introduction.
     */
    private EntrepreneurFinanceListEntity m_model;//融资项目

    //广告图
    private ViewPager m_imagePager;//图片运行ViewPager
    private LinearLayout m_layoutImageAd;//图片轮播容器
    private LinearLayout m_layoutDot;//图片预览点
    private MyPageAdapter m_pageAdapter;//图片运行适配器
    /**
     * One dot view per carousel image, filled only when there is more than one image;
     * updateImageDot leaves it untouched while it is null or empty.
     */
    private List<View> m_dots;//动态加载图标
    /**
     * Shared between the scheduler thread, which advances it, and the UI thread, where the handler
     * reads it and swipes overwrite it.
     */
    private int m_currentItem;//当前轮播成图片位置
    /**
     * Image URLs copied from model.picList; the carousel adapter builds its pages from this list
     * and the auto-advance wraps modulo its size.
     */
    private ArrayList<String> m_listTemp;//备用list
    /**
     * A new scheduler is created on every onResume, because the one shut down in onPause cannot be
     * scheduled again.
     */
    private ScheduledExecutorService m_scheduledExecutorService;

    @Override
    public int getMainLayout() {
        return R.layout.activity_e_i_project_detail;
    }

    @Override
    protected void initVariables() {
        // Read before any request is built, since every call below sends m_uId.
        m_uId=getIntent().getStringExtra("uid");
        m_application=(MyApplication) getApplication();
        m_listTemp = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.setTitle("双创项目详情");

        m_imageHead= (ImageView) findViewById(R.id.image_bander);
        m_textName= (TextView) findViewById(R.id.e_i_detail_name);
        m_textIndustry= (TextView) findViewById(R.id.e_i_detail_industry);
        m_textContacts= (TextView) findViewById(R.id.e_i_detail_contacts);
        m_textContactsType= (TextView) findViewById(R.id.e_i_detail_contacts_type);
        m_textAuthentication= (TextView) findViewById(R.id.e_i_detail_authentication);

        m_layoutIntroduce= (LinearLayout) findViewById(R.id.layout_e_i_detail_introduce);
        m_textIntroduce= (TextView) findViewById(R.id.text_e_i_detail_introduce);
        m_lineIntroduce= (ImageView) findViewById(R.id.line_e_i_detail_introduce);
        m_layoutMarket= (LinearLayout) findViewById(R.id.layout_e_i_detail_market);
        m_textMarket= (TextView) findViewById(R.id.text_e_i_detail_market);
        m_lineMarket= (ImageView) findViewById(R.id.line_e_i_detail_market);
        m_layouBusinessModel= (LinearLayout) findViewById(R.id.layout_e_i_detail_business_model);
        m_textBusinessModel= (TextView) findViewById(R.id.text_e_i_detail_business_model);
        m_lineBusinessModel= (ImageView) findViewById(R.id.line_e_i_detail_business_model);

        m_viewPager = getViewById(R.id.m_viewpager);

        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_tvStore = (TextView) findViewById(R.id.tv_store);

        //立即咨询
        findViewById(R.id.ll_online_ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons send a logged-out user to the login screen instead of acting.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(EIProjectDetailActivity.this, LoginActvity.class));
                }else {
                        // Uses id_Creator from m_model, which is only filled after the detail
                        // fetch has succeeded.
                        CMTool.jumpContact(EIProjectDetailActivity.this,m_model.id_Creator);
                }
            }
        });

        //收藏
        findViewById(R.id.ll_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(EIProjectDetailActivity.this, LoginActvity.class));
                }else {
                    // The current state picks the request; m_bIsCollection itself changes only in
                    // the success callbacks, so a failed request leaves the button as it was.
                    if (m_bIsCollection) {
                        DeleteFavorite();
                    } else {
                        AddFavorite();
                    }
                }
            }
        });

        //广告图设置
        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = getViewById(R.id.layout_image_ad);
        m_layoutDot = getViewById(R.id.layout_dot);
        //滑动控制器
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            @Override
            public void onPageSelected(int i) {
                // Keeps the dots and m_currentItem in step with manual swipes as well as
                // auto-advance.
                updateImageDot(i);
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1f , 0);
    }

    /**
     * 更新图片轮播点
     */
    private void updateImageDot(int position){
        // Focuses only the dot at position and resets every other dot. Storing position makes the
        // next automatic step continue from the page the user chose, e.g. a swipe to page 2 of 4
        // means the next tick shows page 3.
        if (!StringUtils.isEmpty(m_dots)) {
            for (int i = 0; i < m_dots.size(); i++) {
                if (i == position) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                }else{
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            m_currentItem = position;
        }
    }
    /**
     * Pager changes must happen on the UI thread, so the scheduler thread only sends an empty
     * message and this handler applies the index held in m_currentItem.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_imagePager.setCurrentItem(m_currentItem);// 切换当前显示的图片
        };
    };

    /**
     * 执行轮播图切换任务
     *
     */
    private class ViewPagerTask implements Runnable{
        /**
         * Runs on the scheduler thread every 3 seconds, computes the next index and hands the page
         * change to the handler.
         */
        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // Wraps around at the end: with 3 images, index 2 becomes (2 + 1) % 3 = 0.
                    // While no image is loaded the size is 0, so the modulo throws
                    // ArithmeticException, the catch prints it and no message is sent.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    protected void onResume() {
        // First switch 3 seconds after resume, then 3 seconds after each previous run ends.
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        //3秒后 每隔3秒切换一次图片
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops further scheduled runs while the screen is not visible; onResume creates a fresh
        // scheduler.
        m_scheduledExecutorService.shutdown();
    }

    /**
     * 取消收藏
     */
    private void DeleteFavorite() {
        IEntrepreneurResource resource= UtilHttpRequest.getIEntrepreneurResource();
        // Removes the favorite for this project using the session id held by the application.
        Call<Object> request=resource.DelFavorite(m_uId,m_application.m_szSessionId);

        UtilModel.FetchMap(this,request,new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> keyValues) {
                // Only an "ok" reply clears the flag and redraws the button; any other reply or a
                // failure changes nothing.
                if(keyValues!=null&&keyValues.get("ret").equals("ok")){
                    m_bIsCollection=false;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    /**
     * 添加收藏
     */
    private void AddFavorite() {
       IEntrepreneurResource resource=UtilHttpRequest.getIEntrepreneurResource();
        // Passes "xmstartup" as the favorite's type next to the project id and session id.
        Call<Object> request=resource.AddFavorite(m_uId,"xmstartup",m_application.m_szSessionId);

        UtilModel.FetchMap(this,request,new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> keyValues) {
                if (keyValues!=null){
                    String value=keyValues.get("ret");
                    if (value.equals("ok")){
                        m_bIsCollection=true;
                        updateFavorite();
                    }else if(value.equals("exist")){
                        m_bIsCollection=true;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String e) {
            }
        });
    }

    /**
     * Draws the store icon and label from m_bIsCollection; called after every state change so the
     * button never shows a stale state.
     */
    public void updateFavorite(){
        if (m_bIsCollection) {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    @Override
    protected void loadData() {
        FetchInnovativeDetail();
    }

    /**
     * 获取融资项目 双创
     */
    public void FetchInnovativeDetail() {
        IEntrepreneurResource resource=UtilHttpRequest.getIEntrepreneurResource();
        // Loads the project detail once; success fills the screen and marks it loaded, failure
        // shows the error view.
        final Call<EntrepreneurFinanceListEntity> request=resource.FetchFinancing(m_uId,m_application.m_szSessionId);

        UtilModel. FetchObject(this,request, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object e) {
                updateUI((EntrepreneurFinanceListEntity) e);
                updateSuccessView();
            }

            @Override
            public void onFailure(String e) {
                updateErrorView();
            }
        });
    }

    /**
     * Appends the project's pictures to m_listTemp, builds the dots and the carousel adapter from
     * it, fills the text fields and header image, then builds the tabs and favorite state.
     */
    private void updateUI(EntrepreneurFinanceListEntity model){
        //Banderset
        if (model.picList != null) {
            for (int i = 0; i < model.picList.size(); i++) {
                String image =model.picList.get(i);
                m_listTemp.add(image);
            }
        }
        //Banner轮播
        m_dots=new ArrayList<>();
        // The carousel and its dots appear only for two or more images; with 0 or 1 the carousel
        // container is hidden and the static header image is shown instead.
        if (m_listTemp.size() > 1) {
            m_layoutImageAd.setVisibility(View.VISIBLE);
            //添加大图下面的图标
            for (int i = 0; i < m_listTemp.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_dot,null);
                m_layoutDot.addView(view);
                View viewDot = getViewById(view, R.id.view_dot);
                // Only the first dot starts focused, matching the pager's initial page 0; the
                // other dots keep the background from layout_dot.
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

        // The adapter copies m_listTemp into its page list in its constructor, so it has to be
        // built after the list is filled.
        m_pageAdapter  = new MyPageAdapter(this);
        m_imagePager.setAdapter(m_pageAdapter);

        m_textName.setText(StringUtils.checkEmpty(model.title));
        m_textIndustry.setText(StringUtils.checkEmpty(model.industry));
        m_textContacts.setText(StringUtils.checkEmpty(model.linkName));
        m_textContactsType.setText(StringUtils.checkEmpty(model.phone));
        m_textAuthentication.setText(StringUtils.checkEmpty(model.authentication_Id));

        // Stored before setFragment, which reads m_model.introduction.
        this.m_model=model;

        // The header shows the first carousel picture when there is one, otherwise the model's
        // single image field, with image_load_ex as the placeholder.
        if (model.picList!=null&&model.picList.size()>0){
            ImageLoaderUtil.defaultImage(m_imageHead,model.picList.get(0),R.mipmap.image_load_ex);
        }else{
            ImageLoaderUtil.defaultImage(this.m_imageHead,model.image,R.mipmap.image_load_ex);
        }
        setFragment();

        // Only isCollection == 1 counts as favorited; any other value shows the plain store
        // button.
        m_bIsCollection = m_model.isCollection == 1; //是否收藏
        updateFavorite();
    }

    private void setFragment() {
        m_layoutIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab header only moves the pager; the highlight is then updated by
                // MyOnPageChangeListener through setPageSelected.
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layouBusinessModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });

        // These stay empty strings when introduction is null, so each tab still gets a "brief"
        // argument.
        String financeIntroduction = "";
        String businessPlan = "";
        String teamIntroduction = "";
        EntrepreneurFinanceListEntity.Introduction introduction = m_model.introduction;
        if (introduction!=null) {
            financeIntroduction = introduction.financeIntroduction;
            businessPlan = introduction.businessPlan;
            teamIntroduction = introduction.teamIntroduction;
        }

        // Pages are added in tab order: position 0 gets financeIntroduction, 1 gets businessPlan
        // and 2 gets teamIntroduction, each under the key "brief".
        Fragment fragment = new SpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brief", financeIntroduction);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);

        Fragment fragment1 = new SpaceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("brief", businessPlan);
        fragment1.setArguments(bundle1);
        m_listFragment.add(fragment1);

        Fragment fragment2 = new SpaceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("brief",teamIntroduction);
        fragment2.setArguments(bundle2);
        m_listFragment.add(fragment2);

        // Swipes and tab clicks both end in setPageSelected, which keeps the tab highlight in step
        // with the visible page.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Serves the fragments straight from m_listFragment by position, so the page count and order
     * follow that list.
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
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            setPageSelected(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * Resets all three tabs to the unselected color with hidden underlines, then highlights only
     * the tab at position; a position outside 0 to 2 leaves every tab unselected.
     */
    private void setPageSelected(int position) {
        m_textIntroduce.setSelected(false);
        m_textIntroduce.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIntroduce.setVisibility(View.INVISIBLE);
        m_lineIntroduce.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textMarket.setSelected(false);
        m_textMarket.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineMarket.setVisibility(View.INVISIBLE);
        m_lineMarket.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textBusinessModel.setSelected(false);
        m_textBusinessModel.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineBusinessModel.setVisibility(View.INVISIBLE);
        m_lineBusinessModel.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        if (position == 0) {
            m_textIntroduce.setSelected(true);
            m_textIntroduce.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineIntroduce.setVisibility(View.VISIBLE);
            m_lineIntroduce.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        } else if (position == 1) {
            m_textMarket.setSelected(true);
            m_textMarket.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineMarket.setVisibility(View.VISIBLE);
            m_lineMarket.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        } else if (position == 2) {
            m_textBusinessModel.setSelected(true);
            m_textBusinessModel.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineBusinessModel.setVisibility(View.VISIBLE);
            m_lineBusinessModel.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        }
    }

    //初始化图片广告
    public class MyPageAdapter extends PagerAdapter{
        //展示图片的配置
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.startup) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.startup)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.startup)  //设置图片加载/解码过程中错误时候显示的图片
                .delayBeforeLoading(0)  //加载图片之前延迟时间
                .cacheInMemory(true) //设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)   //设置下载的图片是否缓存在SD卡中
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();

        /**
         * One ImageView per URL, built once in the constructor and reused each time the pager
         * creates or destroys that page.
         */
        private List<View> list=new ArrayList<>();

        public MyPageAdapter(Context mContext){
            for(String image : m_listTemp){
                // The URL is stored as the view's tag and only loaded when the page is
                // instantiated.
                ImageView im=new ImageView(mContext);
                try {
                    im.setTag(image);
                }catch (Exception e){
                    e.printStackTrace();
                }
                im.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(im);
            }
        }
        @Override
        public int getCount() {
            // One page per image; with a single image the adapter still has one page even though
            // its container is hidden.
            return list.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view ==object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView im=(ImageView) list.get(position);
            // Reads the URL back from the tag, the + "" turning it into a String, and loads it
            // with the startup placeholder, memory and disk cache, stretched scaling and RGB_565
            // decoding.
            ImageLoaderUtil.displayImage(im,options,im.getTag()+"");
            container.addView(im);
            return im;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view from the pager but keeps it in list, so instantiateItem can add
            // the same view again later.
            container.removeView(list.get(position));
        }
    }

    @Override
    public void onBtnCancel() {
        Intent intent = new Intent();
        // Hands the last known favorite state back under "m_bIsCollection" so the caller can
        // refresh its own entry; the result is set before the base cancel handling runs.
        intent.putExtra("m_bIsCollection",m_bIsCollection);
        setResult(RESULT_OK,intent);
        super.onBtnCancel();
    }
}
