/*
 * Shows the detail screen for one innovative-product record, identified by the "uid" intent extra.
 * loadData fetches the record. On success, updateUI fills the header text and logo, builds the
 * image carousel and its dots from m_listTemp, and calls setFragment. setFragment builds three
 * SpaceFragment pages from the product introduction and wires the three tab headers to them. The
 * collection flag comes from the fetched model and is toggled through AddFavorite and
 * DeleteFavorite, each of which redraws the store button through updateFavorite. While the screen
 * is resumed, a single-thread scheduler advances m_currentItem every three seconds and posts to a
 * main-thread Handler that moves the carousel.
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
import cn.galvorix.model.Innovative;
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

public class InnovativeDetailActivity extends BaseActivity {

    /**
     * Null until updateUI assigns it after a successful fetch; the online-ask handler and
     * setFragment both read it.
     */
    private Innovative m_model;
    protected ImageView m_imageHead;
    private TextView m_textName;
    private TextView m_textIndustry;
    private TextView m_textContacts;
    private TextView m_textContactsType;
    private TextView m_textAuthentication;
    private ViewPager m_viewPager;

    private ImageView m_lineIntroduce;
    private ImageView m_lineCharacteristic;
    private ImageView m_lineCase;
    private TextView m_textIntroduce;
    private TextView m_textCharacteristic;
    private TextView m_textCase;

    private LinearLayout m_layoutImageAd;
    private LinearLayout m_layoutIntroduce;
    private LinearLayout m_layoutCharacteristic;
    private LinearLayout m_layouCase;

    private MyApplication m_application;
    private String m_uId;
    /**
     * Whether the item is in the user's favorites. It starts from model.isCollection, changes only
     * in the favorite request callbacks, and decides whether a store click adds or deletes.
     */
    private boolean m_bIsCollection;

    private ImageView m_ivStore;
    private TextView m_tvStore;

    @Override
    public int getMainLayout() {
        return R.layout.activity_innovative_detail;
    }

    @Override
    protected void initVariables() {

        // Record id used by the detail request and by both favorite requests.
        m_uId = getIntent().getStringExtra("uid");
        m_application = (MyApplication) getApplication();
        // Created here so updateUI can append image URLs to it; MyPageAdapter and ViewPagerTask
        // both read it afterwards.
        m_listTemp = new ArrayList<String>();

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("创新产品详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.innovative_detail_name);
        m_textIndustry = (TextView) findViewById(R.id.innovative_detail_industry);
        m_textContacts = (TextView) findViewById(R.id.innovative_detail_contacts);
        m_textContactsType = (TextView) findViewById(R.id.innovative_detail_contacts_type);
        m_textAuthentication = (TextView) findViewById(R.id.innovative_detail_authentication);
        m_layoutIntroduce = (LinearLayout) findViewById(R.id.layout_innovative_detail_introduce);
        m_textIntroduce = (TextView) findViewById(R.id.text_innovative_detail_introduce);
        m_lineIntroduce = (ImageView) findViewById(R.id.line_innovative_detail_introduce);
        m_layoutCharacteristic = (LinearLayout) findViewById(R.id.layout_innovative_detail_characteristic);
        m_textCharacteristic = (TextView) findViewById(R.id.text_innovative_detail_characteristic);
        m_lineCharacteristic = (ImageView) findViewById(R.id.line_innovative_detail_characteristic);
        m_layouCase = (LinearLayout) findViewById(R.id.layout_innovative_detail_case);
        m_textCase = (TextView) findViewById(R.id.text_innovative_detail_case);
        m_lineCase = (ImageView) findViewById(R.id.line_innovative_detail_case);
        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);
        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_tvStore = (TextView) findViewById(R.id.tv_store);

        // A logged-out user is sent to the login screen; otherwise a contact screen opens for the
        // record's creator id taken from m_model.
        findViewById(R.id.ll_online_ask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(InnovativeDetailActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(InnovativeDetailActivity.this, m_model.id_Creator);
                }
            }
        });

        // Chooses delete or add from the current flag. The flag changes only when a server reply
        // arrives, so two taps before a reply send the same request twice.
        findViewById(R.id.ll_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(InnovativeDetailActivity.this, LoginActvity.class));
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
        // Keeps the dot highlight and m_currentItem in step with manual swipes, so auto-advance
        // continues from the page the user chose.
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateImageDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330),
                CMTool.dip2px(220), 1, 0);
    }


    /**
     * One dot view per carousel image, built in updateUI only when there is more than one image;
     * otherwise the list is empty.
     */
    private List<View> m_dots;
    private LinearLayout m_layoutDot;

    /**
     * Highlights the dot at position and resets every other dot, then records position as the
     * carousel index. For example, with three dots and position 1, dot 1 gets dot_focused and dots
     * 0 and 2 get dot_normal. Nothing happens when StringUtils.isEmpty reports the dot list empty.
     */
    private void updateImageDot(int position) {
        if (!StringUtils.isEmpty(m_dots)) {
            for (int i = 0; i < m_dots.size(); i++) {
                if (i == position) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
            m_currentItem = position;
        }
    }

    /**
     * 图片轮播
     */
    private ArrayList<String> m_listTemp;
    private ViewPager m_imagePager;
    private MyPageAdapter m_pageAdapter;
    private ScheduledExecutorService m_scheduledExecutorService;
    /**
     * Carousel page index. updateImageDot writes it on the UI thread, ViewPagerTask writes it on
     * the scheduler thread, and the Handler reads it.
     */
    private int m_currentItem;

    @Override
    protected void onResume() {
        // A fresh executor is created on each resume because onPause shuts down the previous one.
        // The first tick comes after 3 s, and each later tick comes 3 s after the previous run
        // ends.
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shutting down drops the periodic task, so the carousel stops advancing while the screen
        // is paused.
        m_scheduledExecutorService.shutdown();
    }

    /**
     * Sends the delete request for m_uId with the session id. Only a reply whose "ret" equals "ok"
     * clears the flag and redraws the button; a failure leaves everything unchanged.
     */
    private void DeleteFavorite() {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = iEntrepreneurResource.DelFavorite(m_uId,MyApplication.m_szSessionId);
        UtilModel.FetchMap(InnovativeDetailActivity.this, call,
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> mapAttribute) {
                        if (mapAttribute != null && mapAttribute.get("ret").equals("ok")) {
                            m_bIsCollection = false;
                            updateFavorite();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

    /**
     * Sends the id with the category text and the session id. Both "ok" and "exist" leave the item
     * collected, so both set the flag; any other reply or a failure leaves state as it was.
     */
    private void AddFavorite() {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Object> call = iEntrepreneurResource.AddFavorite(m_uId,"创新产品",MyApplication.m_szSessionId);
        UtilModel.FetchMap(InnovativeDetailActivity.this, call,
                new ResultStringCallBack() {
                    @Override
                    public void onSuccess(Map<String, String> mapAttribute) {
                        if (mapAttribute != null) {
                            String szResult = mapAttribute.get("ret");
                            if (szResult.equals("ok")) {
                                m_bIsCollection = true;
                                updateFavorite();
                            } else if (szResult.equals("exist")) {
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
     * Draws the store icon and label from m_bIsCollection; called after every change of the flag.
     */
    public void updateFavorite() {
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
     * Casts the success result to Innovative, fills the screen, then switches to the success view;
     * a failure switches to the error view.
     */
    public void FetchInnovativeDetail() {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<Innovative> call =  iEntrepreneurResource.InnovativeDetail(m_uId,MyApplication.m_szSessionId);

        UtilModel.FetchObject(InnovativeDetailActivity.this,call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object obj) {
                Innovative model = (Innovative) obj;
                updateUI(model);
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg) {
                updateErrorView();
            }
        });
    }

    private void updateUI(Innovative model) {
        String image = model.logo;
        // After the first fetch the list holds just this one logo URL, so size is 1 and the else
        // branch below runs.
        m_listTemp.add(image);
        m_dots = new ArrayList<View>();
        // With more than one image, one dot is inflated per image, the first is focused, and each
        // is tagged with its index. Both branches hide the carousel container; only the
        // single-image branch shows the static header image.
        if (m_listTemp.size() > 1) {
            m_layoutImageAd.setVisibility(View.GONE);
            for (int i = 0; i < m_listTemp.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_dot, null);
                m_layoutDot.addView(view);
                View dot = (View) getViewById(view, R.id.view_dot);
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.dot_focused);
                }
                dot.setTag(i);
                m_dots.add(dot);
            }
        } else {
            m_layoutImageAd.setVisibility(View.GONE);
            m_imageHead.setVisibility(View.VISIBLE);
        }
        // The adapter must be built after m_listTemp is filled, because its constructor turns the
        // list into image views once.
        m_pageAdapter = new MyPageAdapter(InnovativeDetailActivity.this);
        m_imagePager.setAdapter(m_pageAdapter);

        m_textName.setText(StringUtils.checkEmpty(model.title));
        m_textIndustry.setText(StringUtils.checkEmpty(model.industry));
        m_textContacts.setText(StringUtils.checkEmpty(model.link_Name));
        m_textContactsType.setText(StringUtils.checkEmpty(model.phone));
        m_textAuthentication.setText(StringUtils.checkEmpty(model.authentication_Id));
        m_model = model;

        ImageLoaderUtil.defaultImage(m_imageHead, model.logo, R.mipmap.image_load_ex);
        // Must run after m_model is assigned above, since setFragment reads productIntroduction
        // from it.
        setFragment();
        // Only the value 1 counts as collected; any other value shows the item as not collected.
        m_bIsCollection = m_model.isCollection == 1;
        updateFavorite();
    }

    /**
     * Pages for the tab pager, in the order finance introduction, business plan, team
     * introduction; setFragment appends them.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    private void setFragment() {
        // Header clicks jump to pages 0, 1 and 2, which match the order the fragments are added
        // below.
        m_layoutIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutCharacteristic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        m_layouCase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(2);
            }
        });

        Innovative.ProductIntroduction item = m_model.productIntroduction;
        String teamIntroduction = "";
        String businessPlan = "";
        String financeIntroduction = "";
        // When productIntroduction is absent, all three briefs stay empty strings, so the three
        // pages are still created.
        if (item != null) {
            financeIntroduction = item.financeIntroduction;
            businessPlan = item.businessPlan;
            teamIntroduction = item.teamIntroduction;
        }

        // The add order fixes the page indices: 0 is the finance introduction, 1 the business
        // plan, 2 the team introduction.
        Fragment fragment = new SpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brief", financeIntroduction);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);

        fragment = new SpaceFragment();
        bundle = new Bundle();
        bundle.putString("brief", businessPlan);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);

        fragment = new SpaceFragment();
        bundle = new Bundle();
        bundle.putString("brief", teamIntroduction);
        fragment.setArguments(bundle
        );
        m_listFragment.add(fragment);
        // The listener restyles the tab headers whenever a page is selected, whether by swipe or
        // by header click.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter m_fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(m_fragmentPagerAdapter);

    }

    /**
     * First resets all three tabs to unselected: tvc6 text and a hidden underline. It then
     * highlights only the tab at position; a position outside 0–2 leaves every tab unselected.
     */
    private void setPageSelected(int position) {
        m_textIntroduce.setSelected(false);
        m_textIntroduce.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIntroduce.setVisibility(View.INVISIBLE);
        m_lineIntroduce.setBackgroundColor(getResources().
                getColor(R.color.blue_bg));
        m_textCharacteristic.setSelected(false);
        m_textCharacteristic.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCharacteristic.setVisibility(View.INVISIBLE);
        m_lineCharacteristic.setBackgroundColor(getResources().
                getColor(R.color.blue_bg));
        m_textCase.setSelected(false);
        m_textCase.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineCase.setVisibility(View.INVISIBLE);
        m_lineCase.setBackgroundColor(getResources().
                getColor(R.color.blue_bg));
        if (position == 0) {
            m_textIntroduce.setSelected(true);
            m_textIntroduce.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineIntroduce.setVisibility(View.VISIBLE);
            m_lineIntroduce.setBackgroundColor(getResources().
                    getColor(R.color.blue_bg));
        } else if (position == 1) {
            m_textCharacteristic.setSelected(true);
            m_textCharacteristic.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineCharacteristic.setVisibility(View.VISIBLE);
            m_lineCharacteristic.setBackgroundColor(getResources().
                    getColor(R.color.blue_bg));
        } else if (position == 2) {
            m_textCase.setSelected(true);
            m_textCase.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineCase.setVisibility(View.VISIBLE);
            m_lineCase.setBackgroundColor(getResources().
                    getColor(R.color.blue_bg));
        }

    }



    /**
     * Returns RESULT_OK with the final collection flag under "m_bIsCollection", so the launching
     * screen can read whether the item ended up collected.
     */
    @Override
    public void onBtnCancel() {
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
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

            // Pages are served straight from m_listFragment, and the count follows that list, so
            // it must be filled before setAdapter.
            return m_listFragment.get(position);
        }

        @Override
        public int getCount() {
            return m_listFragment.size();
        }
    }


    /**
     * Only page selection matters here; it forwards the index to setPageSelected.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            setPageSelected(arg0);
        }
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        public void onPageScrollStateChanged(int arg0) {}
    }


    /**
     * 图片轮播
     */

    public class MyPageAdapter extends PagerAdapter {

        /**
         * Loading, empty-URL and failed loads all show the startup image. Results are cached in
         * memory and on disk and decoded as RGB_565.
         */
        private DisplayImageOptions options;
        private List<View> list;

        public MyPageAdapter(Context context) {
            // 配置加载图片信息
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.startup) // 加载时候的图片
                    .showImageForEmptyUri(R.mipmap.startup) // 地址为空时显示的图片
                    .showImageOnFail(R.mipmap.startup) // 加载失败时显示的图片
                    .delayBeforeLoading(0).cacheInMemory(true) // 缓存到内存
                    .cacheOnDisk(true) // 缓存到SD卡中
                    .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            // Builds one ImageView per URL present in m_listTemp at construction time and keeps
            // each URL in the view's tag. Later additions to m_listTemp do not reach this list.
            list = new ArrayList<View>();
            for (String image : m_listTemp) {
                ImageView view = new ImageView(context);
                String imgUrl = image;
                try {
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
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = (ImageView) list.get(position);
            // Loads the URL stored in the tag each time the page is instantiated; appending ""
            // turns the tag into a String.
            ImageLoaderUtil.displayImage(v, options, v.getTag() + "");
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the cached view rather than discarding it, so instantiateItem can add the
            // same view again.
            container.removeView(list.get(position));
        }

    }

    // 切换当前显示的图片
    private Handler handler = new Handler() {
        // Runs on the main thread, where the Handler was created. This is the only place the
        // scheduler's index is applied to the carousel.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            m_imagePager.setCurrentItem(m_currentItem);
        }
    };


    private class ViewPagerTask implements Runnable {
        @Override
        public void run() {
            synchronized (m_viewPager) {
                try {
                    // Wraps the index around the list size; with 3 images, index 2 becomes 0, and
                    // with 1 image it stays 0. While the list is still empty, the modulo by 0
                    // throws ArithmeticException. The catch logs it, and catching it keeps the
                    // exception from ending the fixed-delay schedule.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
