/*
 * Shows the details of one financing project: loadData requests the project by the intent's id,
 * and the reply fills the text fields, the header image or an auto-advancing image carousel with
 * dot indicators, and a two-tab pager of introduction fragments. The image URLs collected in
 * m_listTemp feed both MyPageAdapter and ViewPagerTask. While the activity is resumed, a
 * single-thread scheduler advances m_currentItem every three seconds, and a main-thread Handler
 * moves the carousel, whose page listener then updates the dots. The message and favorite buttons
 * send guests to login; otherwise favorites are added or removed on the server, the icon follows
 * m_bIsCollection, and that flag is handed back to the caller on cancel.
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
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurFinanceListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.cmdpacket.CmdPacket;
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

public class FinancingActivity extends BaseActivity {
    private ImageView m_imageFavorite;
    private TextView m_textField, m_textOccupancy, m_textProvince, m_textOrg, m_textMoney;
    //创客信息
    protected ImageView m_imageHead;
    private TextView m_textName;
    /**
     * Set only in updateUI after a successful detail fetch; the message button and setFragment
     * read its fields.
     */
    private EntrepreneurFinanceListEntity m_model;
    /**
     * Project id taken from the "id" intent extra and sent with every detail, image and favorite
     * request.
     */
    private String m_szId;
    /**
     * Seeded from the model's isCollection, flipped by the add and delete callbacks, and used for
     * both the icon and the cancel result.
     */
    private boolean m_bIsCollection;//收藏？
    private MyApplication m_application;

    /**
     * fragment
     */
    private TextView m_textFinancing, m_textFinancingOrg;
    private ImageView m_lineFinancing, m_lineFinancingOrg;
    private LinearLayout m_layoutFinancing, m_layoutFinancingOrg;
    private ViewPager m_viewPager;
    /**
     * setFragment fills this with two SpaceFragments: index 0 holds the financing introduction and
     * index 1 the team introduction, matching the tab indexes in setPageSelected.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    /**
     * viewpager
     */
    private ArrayList<String> m_listTemp;
    /**
     * Recreated in every onResume and shut down in onPause, so the carousel auto-advances only
     * while the screen is in the foreground.
     */
    private ScheduledExecutorService m_scheduledExecutorService;
    private ViewPager m_imagePager;
    private LinearLayout m_layoutDot, m_layoutImageAd;
    /**
     * Holds one dot view per image, in image order; when there is at most one image it stays
     * empty, and updateImageDot then has nothing to highlight.
     */
    private List<View> m_dots;
    private MyPageAdapter m_pageAdapter;
    /**
     * Carousel page index, written by ViewPagerTask on the scheduler thread and by updateImageDot
     * on the main thread.
     */
    private int m_currentItem;
    /**
     * Created on the main thread during construction, so its messages are handled there; the
     * scheduler thread posts an empty message instead of touching the ViewPager, and this handler
     * moves the pager to m_currentItem.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            m_imagePager.setCurrentItem(m_currentItem);
        }
    };

    @Override
    public int getMainLayout() {
        return R.layout.activity_financing;
    }

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("id");
        m_application = (MyApplication) getApplication();
        m_listTemp = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("融资项目详情");
        //创客信息
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.financing_name);
        m_textField = (TextView) findViewById(R.id.financing_field);
        m_textOccupancy = (TextView) findViewById(R.id.financing_occupancy);
        m_textProvince = (TextView) findViewById(R.id.financing_province);
        m_textOrg = (TextView) findViewById(R.id.financing_org);
        m_textMoney = (TextView) findViewById(R.id.financing_money);

        m_layoutFinancing = (LinearLayout) findViewById(R.id.layout_financing);
        m_textFinancing = (TextView) findViewById(R.id.text_financing);
        m_lineFinancing = (ImageView) findViewById(R.id.line_financing);
        m_layoutFinancingOrg = (LinearLayout) findViewById(R.id.layout_financing_org);
        m_textFinancingOrg = (TextView) findViewById(R.id.text_financing_org);
        m_lineFinancingOrg = (ImageView) findViewById(R.id.line_financing_org);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);

        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons check login first; a guest is sent to the login screen and nothing
                // else happens.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(FinancingActivity.this, LoginActvity.class));
                } else {
                    // Opens the contact screen for the project's creator id.
                    CMTool.jumpContact(FinancingActivity.this, m_model.id_Creator);
                }
            }
        });

        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(FinancingActivity.this, LoginActvity.class));
                } else {
                    // Toggles the state: a collected project is removed, any other is added, and
                    // the icon changes only after the server replies.
                    if (m_bIsCollection) {
                        DeleteFavorite();
                    } else {
                        AddFavorite();
                    }
                }
            }
        });


        /**
         * viewpager
         */
        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);
        // Both swipes and auto-advance end up here, which keeps the dot row and m_currentItem in
        // step with the visible page.
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int currentItem) {
                updateImageDot(currentItem);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The header image and the carousel get identical sizing arguments, so whichever of the
        // two is shown occupies the same area.
        CMTool.setHeightLinearLayout(this, m_imageHead, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
    }

    /**
     * Marks the dot at index as focused and resets the others; for example, index 2 of 3 dots
     * gives normal, normal, focused. Storing index in m_currentItem lets the next automatic tick
     * continue from the page the user swiped to.
     */
    private void updateImageDot(int index) {
        if (!StringUtils.isEmpty(m_dots)) {
            for (int i = 0; i < m_dots.size(); i++) {
                if (i == index) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            m_currentItem = index;
        }
    }

    @Override
    protected void onResume() {
        // A new executor is needed on each resume because the one shut down in onPause cannot
        // accept new tasks.
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick comes 3 seconds after resume, and each later tick 3 seconds after the
        // previous one finishes.
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops further ticks; a message that was already posted can still arrive and move the
        // pager.
        m_scheduledExecutorService.shutdown();
    }

    /**
     * 删除收藏
     */
    private void DeleteFavorite() {
        IEntrepreneurResource iApi = UtilHttpRequest.getIEntrepreneurResource();
        // Sends the project id together with the session id held by the application object.
        Call<Object> call = iApi.DelFavorite(m_szId, m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> m_map) {
                if (m_map != null) {
                    String ret = m_map.get("ret");
                    // Only an "ok" reply clears the flag; any other reply, or a failure, leaves
                    // the state and the icon unchanged.
                    if (ret.equals("ok")) {
                        m_bIsCollection = false;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 添加收藏
     */
    private void AddFavorite() {
        IEntrepreneurResource iApi = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = iApi.AddFavorite(m_szId, "xmstartup", m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {

            @Override
            public void onSuccess(Map<String, String> m_map) {
                if (m_map != null) {
                    String ret = m_map.get("ret");
                    // An "exist" reply is handled like "ok", so either way the project is shown as
                    // collected.
                    if (ret.equals("ok")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    } else if (ret.equals("exist")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Called after every change to m_bIsCollection so that the icon matches the flag.
     */
    public void updateFavorite() {
        if (m_bIsCollection) {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect_true);
        } else {
            m_imageFavorite.setImageResource(R.mipmap.icon_collect);
        }
    }

    @Override
    protected void loadData() {
        // Only the detail request runs here; the carousel images come from the detail's picList.
        FetchFinancing();
    }

    /**
     * viewpager
     */
    private void FetchImage() {
        // Each list entry is a JSON string parsed by CmdPacket, and its "img" attribute is
        // appended to m_listTemp; the dots and the adapter are then built as in updateUI, except
        // that the header image is always hidden here.
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().FetchFinancingImage(m_szId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList m_list) {
                // An empty list leaves the carousel and the header untouched.
                if (m_list.size() > 0) {
                    for (int i = 0; i < m_list.size(); i++) {
                        String strJson = (String) m_list.get(i);
                        CmdPacket cmdPacket = new CmdPacket();
                        cmdPacket.SetString(strJson);
                        String image = cmdPacket.GetAttrib("img");
                        m_listTemp.add(image);
                    }

                    //广告
                    m_dots = new ArrayList<View>();
                    if (m_listTemp.size() > 1) {
                        m_layoutImageAd.setVisibility(View.VISIBLE);
                        for (int i = 0; i < m_listTemp.size(); i++) {
                            View view = LayoutInflater.from(FinancingActivity.this).inflate(R.layout.layout_dot, null);
                            m_layoutDot.addView(view);
                            View v = (View) getViewById(view, R.id.view_dot);
                            if (i == 0) {
                                v.setBackgroundResource(R.drawable.dot_focused);
                            }
                            v.setTag(Integer.valueOf(i));
                            m_dots.add(v);
                        }
                    } else {
                        m_layoutImageAd.setVisibility(View.GONE);
                    }
                    m_pageAdapter = new MyPageAdapter(FinancingActivity.this);
                    m_imagePager.setAdapter(m_pageAdapter);
                    findViewById(R.id.layout_image_ad).setVisibility(View.VISIBLE);
                    m_imageHead.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    /**
     * 获取融资项目详情
     */
    private void FetchFinancing() {
        IEntrepreneurResource iApi = UtilHttpRequest.getIEntrepreneurResource();
        // Requests the detail entity by project id and session id; on failure the error view is
        // shown and m_model stays unset.
        Call<EntrepreneurFinanceListEntity> call = iApi.FetchFinancing(m_szId, m_application.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {

            @Override
            public void onSuccess(Object obj) {
                updateUI((EntrepreneurFinanceListEntity) obj);
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    private void updateUI(EntrepreneurFinanceListEntity model) {
        //viewpager
        if (model.picList != null) {
            for (int i = 0; i < model.picList.size(); i++) {
                String image = model.picList.get(i);
                m_listTemp.add(image);
            }
        }

        //广告
        m_dots = new ArrayList<View>();
        // Two or more images get the carousel, with one dot per image and the first dot focused;
        // for example, 3 pictures give 3 dots and auto-advance through 0, 1, 2, 0. With 0 or 1
        // image the carousel is hidden and the static header shows instead.
        if (m_listTemp.size() > 1) {
            m_layoutImageAd.setVisibility(View.VISIBLE);
            for (int i = 0; i < m_listTemp.size(); i++) {
                View view = LayoutInflater.from(FinancingActivity.this).inflate(R.layout.layout_dot, null);
                m_layoutDot.addView(view);
                View v = (View) getViewById(view, R.id.view_dot);
                if (i == 0) {
                    v.setBackgroundResource(R.drawable.dot_focused);
                }
                v.setTag(Integer.valueOf(i));
                m_dots.add(v);
            }
        } else {
            m_layoutImageAd.setVisibility(View.GONE);
            m_imageHead.setVisibility(View.VISIBLE);
        }
        // Built only after m_listTemp is complete, because MyPageAdapter reads the URLs only in
        // its constructor.
        m_pageAdapter = new MyPageAdapter(FinancingActivity.this);
        m_imagePager.setAdapter(m_pageAdapter);

        m_textName.setText(model.title);
        m_textField.setText(model.industry);
        m_textOccupancy.setText(model.financeStep);
        m_textProvince.setText(model.address);
        m_textOrg.setText(model.base_Note);
        m_textMoney.setText(model.scale);
        // Stored before setFragment runs, since setFragment reads the introductions from m_model.
        m_model = model;

        // The header shows the first picture if there is one, otherwise model.image; with a single
        // picture this header is the only place that picture appears.
        if (model.picList != null && model.picList.size() > 0) {
            ImageLoaderUtil.defaultImage(m_imageHead, model.picList.get(0), R.mipmap.startup);
        } else {
            ImageLoaderUtil.defaultImage(m_imageHead, model.image, R.mipmap.startup);
        }

        setFragment();

        // A server value of 1 means collected; any other value means not collected.
        m_bIsCollection = (m_model.isCollection == 1 ? true : false);
        updateFavorite();
    }

    /**
     * fragment
     */
    private void setFragment() {
        // Tab clicks only switch pages; the page listener then restyles the tabs.
        m_layoutFinancing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });

        m_layoutFinancingOrg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                m_viewPager.setCurrentItem(1);
            }
        });

        // Each fragment receives its text under the "brief" key: the financing introduction for
        // page 0 and the team introduction for page 1.
        Fragment fragment = new SpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brief", m_model.financeIntroduction);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);

        Fragment fragment1 = new SpaceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("brief", m_model.teamIntroduction);
        fragment1.setArguments(bundle1);
        m_listFragment.add(fragment1);

        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(myFragmentPagerAdapter);
    }

    /**
     * Returns fragments from m_listFragment by position, and the page count follows the list size.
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
     * 改变ViewPager
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int currentItem) {
            setPageSelected(currentItem);
        }
    }

    /**
     * Resets both tabs to the unselected color with the underline hidden, then highlights only the
     * tab matching currentItem; any index other than 0 or 1 leaves both tabs unselected.
     */
    private void setPageSelected(int currentItem) {
        m_textFinancing.setSelected(false);
        m_textFinancing.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineFinancing.setVisibility(View.INVISIBLE);
        m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));

        m_textFinancingOrg.setSelected(false);
        m_textFinancingOrg.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineFinancingOrg.setVisibility(View.INVISIBLE);
        m_lineFinancingOrg.setBackgroundColor(getResources().getColor(R.color.red));

        if (currentItem == 0) {
            m_textFinancing.setSelected(true);
            m_textFinancing.setTextColor(getResources().getColor(R.color.red));
            m_lineFinancing.setVisibility(View.VISIBLE);
            m_lineFinancing.setBackgroundColor(getResources().getColor(R.color.red));
        
        } else if (currentItem == 1) {
            m_textFinancingOrg.setSelected(true);
            m_textFinancingOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineFinancingOrg.setVisibility(View.VISIBLE);
            m_lineFinancingOrg.setBackgroundColor(getResources().getColor(R.color.red));
        }
    }

    @Override
    public void onBtnCancel() {
        // Returns the current favorite state to the calling activity under the "m_bIsCollection"
        // extra before the base class handles cancel.
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }

    /**
     * viewpager
     */
    private class ViewPagerTask implements Runnable {
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // Wraps back to 0 after the last image; for example, with 3 images, 2 becomes
                    // 0. If there are no images the size is 0, the modulo throws
                    // ArithmeticException, the catch prints it, and nothing moves.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    // Sends only an empty message; the handler reads m_currentItem itself.
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class MyPageAdapter extends PagerAdapter {

        /**
         * Holds one ImageView per URL, created up front and reused for the adapter's lifetime.
         */
        private List<View> list = new ArrayList<View>();// 新建一个图片缓存列表
        private DisplayImageOptions options;

        public MyPageAdapter(Context context) {
            // Loading, empty-URI and failed loads all show the same startup placeholder; images
            // are cached in memory and on disk and decoded as RGB_565.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.startup)
                    .showImageForEmptyUri(R.mipmap.startup)
                    .showImageOnFail(R.mipmap.startup)
                    .delayBeforeLoading(0)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            for (String img : m_listTemp) {
                ImageView view = new ImageView(context);
                String imgUrl = img;
                try {
                    // The URL is kept in the view's tag and read back in instantiateItem to start
                    // the load.
                    view.setTag(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(view);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so matching is by identity.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image load starts only when the pager instantiates the page, not when the view
            // is created.
            ImageView v = (ImageView) list.get(position);
            ImageLoaderUtil.displayImage(v, options, v.getTag() + "");
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in list, so the same view is added
            // again when the page comes back.
            container.removeView(list.get(position));
        }
    }
}
