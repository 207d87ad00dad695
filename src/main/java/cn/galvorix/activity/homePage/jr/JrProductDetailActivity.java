/*
 * Shows one financial product, fetched by the "uid" extra. The screen has text fields, a header
 * image, a three-section fragment pager with clickable headers, a favourite toggle and an image
 * carousel that advances on a timer. loadData starts the request, and its success callback runs
 * updateUI. updateUI stores the product in m_model, builds the carousel adapter and the section
 * fragments, and sets the favourite state. The image URLs in m_listTemp feed both the carousel
 * adapter and the timer task. m_currentItem is shared by the timer thread, the main-thread handler
 * and the carousel's page listener. The contact and favourite click handlers check the login state
 * in MyApplication and read the loaded m_model.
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
import cn.galvorix.model.JrProduct;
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

public class JrProductDetailActivity extends BaseActivity
{
    private MyApplication           m_application;
    private ViewPager               m_viewPager;
    /**
     * Section fragments in header order 0, 1, 2. setFragment fills the list after a load, and
     * MyFragmentPagerAdapter reads it by index.
     */
    private List<Fragment>          m_listFragment = new ArrayList<>();

    protected ImageView             m_imageHead;

    private TextView                m_textName;
    private TextView                m_textQuota;
    private TextView                m_textTerm;
    private TextView                m_textGuarantee;
    private TextView                m_textRepayment;

    private LinearLayout            m_layoutIntroduce, m_layoutConditions, m_layouData;
    private TextView                m_textIntroduce, m_textConditions, m_textData;
    private ImageView               m_lineIntroduce, m_lineConditions, m_lineData;

    /**
     * Carousel image URLs. updateUI appends the product logo, and both MyPageAdapter and
     * ViewPagerTask take their size from this list.
     */
    private ArrayList<String>       m_listTemp;

    private ImageView               m_ivStore;
    private TextView                m_tvStore;

    private String                  m_uId;
    private JrProduct               m_model;
    /**
     * Whether the product is in the user's favourites. It is seeded from the server's isCollection
     * field and changes afterwards only inside successful favourite callbacks.
     */
    private boolean                 m_bIsCollection;

    private ViewPager               m_imagePager;
    /**
     * Runs the carousel timer. A new executor is created in each onResume and shut down in
     * onPause.
     */
    private ScheduledExecutorService m_scheduledExecutorService;
    private MyPageAdapter           m_pageAdapter;
    /**
     * Current carousel page. The timer thread writes it in ViewPagerTask, updateImageDot writes it
     * on swipes, and the handler reads it on the main thread.
     */
    private int                     m_currentItem;
    private LinearLayout            m_layoutImageAd;
    private LinearLayout            m_layoutDot;
    /**
     * Indicator dots, index-aligned with m_listTemp. They are created only when there is more than
     * one image.
     */
    private List<View> m_dots;



    /**
     * The handler is created with the activity on the main thread, so messages sent from the timer
     * thread are handled there and the pager is touched only on the UI thread. The message carries
     * no data; the target page is read from m_currentItem.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            m_imagePager.setCurrentItem(m_currentItem);
        }
    };

    @Override
    public int getMainLayout()
    {
        return R.layout.activity_jr_product_detail;
    }

    @Override
    protected void initVariables()
    {
        m_uId = getIntent().getStringExtra("uid");
        // Provides IsLogin, which both bottom-bar click handlers check before doing anything.
        m_application = (MyApplication) getApplication();
        m_listTemp = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setTitle("金融产品详情");

        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.jr_product_detail_name);
        m_textQuota = (TextView) findViewById(R.id.jr_product_detail_quota);
        m_textTerm = (TextView) findViewById(R.id.jr_product_detail_term);
        m_textGuarantee = (TextView) findViewById(R.id.jr_product_detail_guarantee);
        m_textRepayment = (TextView) findViewById(R.id.jr_product_detail_repayment);

        m_layoutIntroduce = (LinearLayout) findViewById(R.id.layout_jr_product_detail_introduce);
        m_textIntroduce = (TextView) findViewById(R.id.text_jr_product_detail_introduce);
        m_lineIntroduce = (ImageView) findViewById(R.id.line_jr_product_detail_introduce);

        m_layoutConditions = (LinearLayout) findViewById(R.id.layout_jr_product_detail_conditions);
        m_textConditions = (TextView) findViewById(R.id.text_jr_product_detail_conditions);
        m_lineConditions = (ImageView) findViewById(R.id.line_jr_product_detail_conditions);

        m_layouData = (LinearLayout) findViewById(R.id.layout_jr_product_detail_data);
        m_textData = (TextView) findViewById(R.id.text_jr_product_detail_data);
        m_lineData = (ImageView) findViewById(R.id.line_jr_product_detail_data);

        m_viewPager = (ViewPager) getViewById(R.id.m_viewpager);

        m_ivStore = (ImageView) findViewById(R.id.iv_store);
        m_tvStore = (TextView) findViewById(R.id.tv_store);

        findViewById(R.id.ll_online_ask).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A logged-out user is sent to the login screen. A logged-in user opens a contact
                // flow for the product's creator, which reads m_model and so relies on a completed
                // load.
                if (!m_application.IsLogin())
                    jumpActivity(new Intent(JrProductDetailActivity.this, LoginActvity.class));
                else
                    CMTool.jumpContact(JrProductDetailActivity.this, m_model.id_Creator);
            }
        });

        findViewById(R.id.ll_store).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!m_application.IsLogin())
                    jumpActivity(new Intent(JrProductDetailActivity.this, LoginActvity.class));
                else
                {
                    // The choice follows the local flag. The flag itself changes only in the
                    // request callbacks, so a failed request leaves the button as it was.
                    if (m_bIsCollection)
                        DeleteFavorite();
                    else
                        AddFavorite();
                }
            }
        });

        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);

        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the dot highlight and the timer's index in step with manual swipes as well
                // as timer-driven changes.
                updateImageDot(position);
            }
        });

        CMTool.setHeightLinearLayout(this,m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1, 0);
    }

    private void updateImageDot(int position)
    {

        // Guarded by StringUtils.isEmpty on the dot list. With a single image updateUI creates no
        // dots, so there is nothing to update.
        if(!StringUtils.isEmpty(m_dots)) {

            // Exactly one dot gets the focused drawable. With 3 dots and position 1, dots 0 and 2
            // get dot_normal and dot 1 gets dot_focused.
            for (int i = 0; i < m_dots.size(); i++) {
                if (i == position)
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                else
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
            }

            // The timer continues from the page the user chose: after a swipe to page 2 of 3, the
            // next tick computes (2 + 1) % 3 = 0.
            m_currentItem = position;
        }
    }

    @Override
    protected void onResume()
    {
        // 当Activity显示出来后，每三秒钟切换一次图片显示
        m_scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first switch happens after 3 seconds, and each later one 3 seconds after the
        // previous run finishes, because the delay is fixed rather than the rate.
        m_scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // shutdown stops the periodic task, so no page changes are posted while paused. A
        // shut-down executor cannot be restarted, which is why onResume builds a new one.
        m_scheduledExecutorService.shutdown();
    }

    private void DeleteFavorite()
    {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        // Removal is keyed by the product uid and the session id.
        Call<Object> call = iEntrepreneurResource.DelFavorite(m_uId, MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    // Only an "ok" reply clears the flag and refreshes the button. Any other
                    // reply, and onFailure, leave the state unchanged.
                    if (map.get("ret").equals("ok"))
                    {
                        m_bIsCollection = false;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String msg)
            {

            }
        });
    }

    private void AddFavorite()
    {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        // Adds the product as a favourite under the category string passed as the second argument.
        Call<Object> call = iEntrepreneurResource.AddFavorite(m_uId, "金融产品", MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack()
        {
            @Override
            public void onSuccess(Map<String, String> map)
            {
                if (map != null)
                {
                    String ret = map.get("ret");
                    if (ret.equals("ok"))
                    {
                        m_bIsCollection = true;
                        updateFavorite();
                    } else if (ret.equals("exist"))
                    {
                        m_bIsCollection = true;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String msg)
            {

            }
        });
    }

    public void updateFavorite()
    {
        // This method is the only place that changes the favourite button's icon and label, and it
        // always sets both as a pair.
        if (m_bIsCollection)
        {
            m_ivStore.setImageResource(R.mipmap.icon_collect_true);
            m_tvStore.setText("已收藏");
        } else
        {
            m_ivStore.setImageResource(R.mipmap.ic_store);
            m_tvStore.setText("收藏");
        }
    }

    @Override
    protected void loadData()
    {
        FetchJrProductDetail();
    }

    public void FetchJrProductDetail()
    {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        // The request carries the product uid from the intent and the session id.
        Call<JrProduct> call = iEntrepreneurResource.JrProductDetail(m_uId, MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack()
        {
            @Override
            public void onSuccess(Object obj)
            {
                JrProduct model = (JrProduct) obj;
                // updateUI runs before updateSuccessView, so the fields are filled before the base
                // class switches to its success view.
                updateUI(model);
                updateSuccessView();
            }

            @Override
            public void onFailure(String msg)
            {
                // On failure m_model stays unset, and the contact handler depends on it.
                updateErrorView();
            }
        });
    }

    private void updateUI(JrProduct model)
    {

        String strUrl = model.logo;
        // Each call appends one logo URL, so after a single load the list holds one entry and the
        // else branch below is taken.
        m_listTemp.add(strUrl);


        m_dots = new ArrayList<>();

        // With more than one image, one dot is inflated per URL. The first dot starts focused, and
        // each dot's tag holds its index.
        if (m_listTemp.size() > 1)
        {

            m_layoutImageAd.setVisibility(View.GONE);

            for (int i = 0; i < m_listTemp.size(); i++) {
                View layout_dot = LayoutInflater.from(this).inflate(R.layout.layout_dot,null);
                m_layoutDot.addView(layout_dot);

                View view_dot = getViewById(layout_dot,R.id.view_dot);

                if (i == 0)
                    view_dot.setBackgroundResource(R.drawable.dot_focused);

                view_dot.setTag(i);
                m_dots.add(view_dot);
            }
        } else
        {

            // With one image or none, the carousel area is hidden and the static head image is
            // shown instead.
            m_layoutImageAd.setVisibility(View.GONE);
            m_imageHead.setVisibility(View.VISIBLE);
        }

        // The adapter is built after m_listTemp is filled, because MyPageAdapter creates its image
        // views only in its constructor.
        m_pageAdapter = new MyPageAdapter(this);
        m_imagePager.setAdapter(m_pageAdapter);

        m_textName.setText(StringUtils.checkEmpty(model.base_Name));
        m_textQuota.setText(StringUtils.checkEmpty(model.loanLimit));
        m_textTerm.setText(StringUtils.checkEmpty(model.loanTerm));
        m_textGuarantee.setText(StringUtils.checkEmpty(model.nonGoveType));
        m_textRepayment.setText(StringUtils.checkEmpty(model.repaymentMethod));

        // m_model must be assigned before setFragment, which reads m_model.productIntroduction.
        m_model = model;

        ImageLoaderUtil.defaultImage(m_imageHead,model.logo,R.mipmap.image_load_ex);
        setFragment();

        // Only isCollection == 1 counts as favourited; 0 or any other value shows the plain
        // button.
        m_bIsCollection = m_model.isCollection == 1;
        updateFavorite();
    }

    private void setFragment()
    {
        m_layoutIntroduce.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_viewPager.setCurrentItem(0);
            }
        });

        m_layoutConditions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_viewPager.setCurrentItem(1);
            }
        });

        m_layouData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                m_viewPager.setCurrentItem(2);
            }
        });

        // A null productIntroduction gives three empty briefs. Otherwise each field is passed on
        // as it is, even when that field is null.
        JrProduct.ProductIntroduction productIntroduction = m_model.productIntroduction;

        String string1 = "";
        String string2 = "";
        String string3 = "";

        if(productIntroduction!=null)
        {
            string1 = productIntroduction.financeIntroduction;
            string2 = productIntroduction.businessPlan;
            string3 = productIntroduction.teamIntroduction;
        }

        Fragment fragment1 = new SpaceFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("brief", string1);
        fragment1.setArguments(bundle1);
        m_listFragment.add(fragment1);

        Fragment fragment2 = new SpaceFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("brief", string2);
        fragment2.setArguments(bundle2);
        m_listFragment.add(fragment2);

        Fragment fragment3 = new SpaceFragment();
        Bundle bundle3 = new Bundle();
        bundle3.putString("brief", string3);
        fragment3.setArguments(bundle3);
        m_listFragment.add(fragment3);

        // Swiping between sections re-highlights the matching header through setPageSelected.
        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // The adapter is created after all three fragments are added, because getCount reads the
        // list size.
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }

        @Override
        public void onPageSelected(int position)
        {
            setPageSelected(position);
        }
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter
    {
        public MyFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            // Valid indices are 0 to 2, matching the three fragments added in setFragment.
            return m_listFragment.get(index);
        }

        @Override
        public int getCount()
        {
            return m_listFragment.size();
        }
    }

    private void setPageSelected(int position)
    {
        // All three headers are reset to unselected first, with grey text and a hidden underline,
        // and then at most one is highlighted. A position outside 0 to 2 leaves every header
        // unselected.
        m_textIntroduce.setSelected(false);
        m_textIntroduce.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineIntroduce.setVisibility(View.INVISIBLE);
        m_lineIntroduce.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textConditions.setSelected(false);
        m_textConditions.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineConditions.setVisibility(View.INVISIBLE);
        m_lineConditions.setBackgroundColor(getResources().getColor(R.color.blue_bg));

        m_textData.setSelected(false);
        m_textData.setTextColor(getResources().getColor(R.color.tvc6));
        m_lineData.setVisibility(View.INVISIBLE);
        m_lineData.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        if (position == 0)
        {

            m_textIntroduce.setSelected(true);
            m_textIntroduce.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineIntroduce.setVisibility(View.VISIBLE);
            m_lineIntroduce.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        } else if (position == 1)
        {
            m_textConditions.setSelected(true);
            m_textConditions.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineConditions.setVisibility(View.VISIBLE);
            m_lineConditions.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        } else if (position == 2)
        {
            m_textData.setSelected(true);
            m_textData.setTextColor(getResources().getColor(R.color.blue_bg));
            m_lineData.setVisibility(View.VISIBLE);
            m_lineData.setBackgroundColor(getResources().getColor(R.color.blue_bg));
        }
    }

    @Override
    public void onBtnCancel()
    {
        Intent intent = new Intent();
        // The current favourite flag is returned to the starting activity under the
        // "m_bIsCollection" key. The result is set before the call to super.
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }

    public class MyPageAdapter extends PagerAdapter
    {

        /**
         * A placeholder image is used while loading, for an empty URI and on failure. Images are
         * cached in memory and on disk and stretched to fit the view. RGB_565 uses 2 bytes per
         * pixel instead of the 4 used by ARGB_8888.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.mipmap.startup).
                showImageForEmptyUri(R.mipmap.startup).
                showImageOnFail(R.mipmap.startup).
                delayBeforeLoading(0).
                cacheInMemory(true).
                cacheOnDisk(true).
                cacheInMemory(true).
                imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
                bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        private List<View> list = new ArrayList<View>();

        /**
         * One ImageView is created per URL, with the URL kept in its tag. The actual image loading
         * happens later, in instantiateItem.
         */
        public MyPageAdapter(Context context)
        {
            for (String url : m_listTemp) {
                ImageView iv = new ImageView(context);
                try {
                    iv.setTag(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(iv);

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
            // instantiateItem returns the view itself, so an identity comparison is enough to
            // match a page to its view.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView v = (ImageView) list.get(position);
            // Appending "" turns the tag into a String; a null tag would become the text "null".
            ImageLoaderUtil.displayImage(v,options,v.getTag()+"");
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {

            // The view is removed from the container but stays in the list, so the same ImageView
            // is reused when the page comes back.
            container.removeView(list.get(position));
        }
    }

    private class ViewPagerTask implements Runnable
    {

        @Override
        public void run()
        {
            // The task holds the monitor of m_viewPager while it updates the shared index.
            synchronized (m_viewPager)
            {
                // 先选好一个项，然后切换
                try
                {
                    // The index wraps around: with 3 images, 2 becomes 0. With one image it stays
                    // 0. With an empty list the modulo throws ArithmeticException, which is caught
                    // and printed; the index is unchanged and no message is sent.
                    m_currentItem = (m_currentItem + 1) % m_listTemp.size();
                    // The message carries no data. The handler applies the new m_currentItem on
                    // the main thread.
                    handler.obtainMessage().sendToTarget();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
