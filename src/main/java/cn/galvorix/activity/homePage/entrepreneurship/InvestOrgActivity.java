/*
 * Shows the detail page of one investment organisation or person, identified by the "id" extra of
 * the launching intent. loadData sends a single detail request. On success, updateUI fills in the
 * name, industry and header image, builds two tab pages from the record's expBrief and spaceCase
 * text, and sets the favorite icon from the record's isCollection value. The favorite button sends
 * an add or delete request chosen by m_bIsCollection, and that flag changes only when the server
 * confirms. The message button opens a contact with the record's creator, and both buttons send a
 * logged-out user to the login screen instead. When the user cancels, the activity hands the
 * current favorite flag back to its caller.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import cn.galvorix.model.EntrepreneurInvestOrgListEntity;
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

import retrofit2.Call;

public class InvestOrgActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Taken from the launching intent's "id" extra; it is the key for the detail request and for
     * adding or deleting the favorite.
     */
    private String m_szId;
    /**
     * The two tab pages: index 0 is built from expBrief and index 1 from spaceCase. The fragment
     * pager adapter reads this list directly, so its order decides which tab header maps to which
     * page.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();
    protected ImageView m_imageHead;
    private TextView m_textName;
    private TextView m_textField;
    private TextView m_textInvestOrg;
    private ImageView m_lineInvestOrg;
    private TextView m_textInvest;
    private ImageView m_lineInvest;
    /**
     * The record from the last successful detail request. It stays null until FetchInvest
     * succeeds, and the message button reads its creator.
     */
    private EntrepreneurInvestOrgListEntity m_model;
    private ViewPager m_viewPager;
    /**
     * Local favorite state. It is set from the record's isCollection on load, then flipped only
     * after the server confirms an add or delete. It picks the icon and which request the favorite
     * button sends, and it is returned to the caller on cancel.
     */
    private boolean m_bIsCollection;
    private ImageView m_imageFavorite;
    private ViewPager m_imagePager;
    private MyPageAdapter m_pageAdapter;// 滑动图片适配器
    private LinearLayout m_layoutImageAd;//轮播图广告布局
    private LinearLayout m_layoutDot;// 滑动图片指示母点
    private List<View> m_dots;
    /**
     * Carousel image URLs, one per returned entry's "img" attribute; MyPageAdapter builds one
     * ImageView per entry, so the list must be filled before the adapter is created.
     */
    private ArrayList<String> m_listTemp;
    private LinearLayout m_layoutInvestOrg;
    private LinearLayout m_layoutInvest;

    @Override
    public int getMainLayout() {
        return R.layout.activity_invest_org;
    }

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("id");
        m_application = (MyApplication) getApplication();
        m_listTemp = new ArrayList<String>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("投资机构(人)详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_textName = (TextView) findViewById(R.id.org_name);
        m_textField = (TextView) findViewById(R.id.invest_field);

        m_layoutInvestOrg = (LinearLayout) findViewById(R.id.layout_investOrg);
        m_textInvestOrg = (TextView) findViewById(R.id.text_investOrg);
        m_lineInvestOrg = (ImageView) findViewById(R.id.line_investOrg);
        m_layoutInvest = (LinearLayout) findViewById(R.id.layout_invest);
        m_textInvest = (TextView) findViewById(R.id.text_invest);
        m_lineInvest = (ImageView) findViewById(R.id.line_invest);
        m_viewPager = getViewById(R.id.m_viewpager);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        // Message button: a logged-out user is sent to login; otherwise it opens a contact with
        // m_model.creator, which relies on the detail request having already succeeded.
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(InvestOrgActivity.this, LoginActvity.class));
                } else {
                    CMTool.jumpContact(InvestOrgActivity.this,m_model.creator);
                }
            }
        });
        // Favorite toggle: a collected item gets a delete request, otherwise an add. The flag and
        // icon change only inside the success callbacks, so a failed or rejected request leaves
        // the icon as it was.
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(InvestOrgActivity.this, LoginActvity.class));
                } else {
                    if (m_bIsCollection) {
                        DeleteFavorite();
                    } else {
                        AddFavorite();
                    }
                }
            }
        });
        //图片轮播
        m_imagePager = (ViewPager) findViewById(R.id.viewpager_ad);
        m_layoutImageAd = (LinearLayout) getViewById(R.id.layout_image_ad);
        m_layoutDot = (LinearLayout) getViewById(R.id.layout_dot);
        // Keeps the dot row in step with the carousel's current page.
        m_imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                updateImageDot(arg0);// 设置母点选中效果
            }

        });
        //设置控件高宽比
        CMTool.setHeightLinearLayout(this, m_imageHead, CMTool.dip2px(330), CMTool.dip2px(220), 1f, 0);
        CMTool.setHeightLinearLayout(this, m_layoutImageAd, CMTool.dip2px(330), CMTool.dip2px(220), 1f, 0);
    }

    /**
     * 设置选中图片的指示母点
     *
     * @param selected_position
     */
    private void updateImageDot(int selected_position) {
        // Skips the loop when no dots exist. Exactly one dot ends up focused: selecting position 2
        // of 4 dots marks dot 2 focused and dots 0, 1 and 3 normal.
        if (!StringUtils.isEmpty(m_dots)) {
            for (int i = 0; i < m_dots.size(); i++) {
                if (i == selected_position) {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    m_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 删除收藏
    private void DeleteFavorite() {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        // The delete is keyed by the record id and the session id of the logged-in user.
        Call<Object> call = iEntrepreneurResource.DelFavorite(m_szId, m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> value) {
                // Only an "ok" reply clears the flag; any other reply, or a failure, keeps the
                // current state and icon.
                if (value != null && value.get("ret").equals("ok")) {
                    // 标识本地取消收藏
                    m_bIsCollection = false;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    // 添加收藏
    private void AddFavorite() {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        // "jrinvest" is sent as the favorite's type, alongside the record id and the session id.
        Call<Object> call = iEntrepreneurResource.AddFavorite(m_szId, "jrinvest", m_application.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> value) {
                if (value != null) {
                    String result = value.get("ret");
                    // Both "ok" and "exist" mean the item is now a favorite on the server, so both
                    // set the flag; any other reply changes nothing.
                    if (result.equals("ok")) {
                        m_bIsCollection = true;
                        updateFavorite();
                    } else if (result.equals("exist")) {
                        // 数据中已存在收藏
                        m_bIsCollection = true;
                        updateFavorite();
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Redraws the favorite icon from m_bIsCollection alone, so it has to be called after every
     * change to that flag.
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
        // Only the detail request starts here; its success or failure decides between the success
        // view and the error view.
        FetchInvest();
    }

    private void FetchImage() {
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().FetchFinancingImage(m_szId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList value) {
                if (value.size() > 0) {
                    for (int i = 0; i < value.size(); i++) {
                        String strJson = (String) value.get(i);
                        CmdPacket cmdPacket = new CmdPacket();
                        cmdPacket.SetString(strJson);
                        String image = cmdPacket.GetAttrib("img");
                        m_listTemp.add(image);
                    }
                    m_dots = new ArrayList<View>();
                    if (m_listTemp.size() > 1) {
                        m_layoutImageAd.setVisibility(View.VISIBLE);
                        for (int i = 0; i < m_listTemp.size(); i++) {
                            View view = LayoutInflater.from(InvestOrgActivity.this).inflate(R.layout.layout_dot, null);
                            m_layoutDot.addView(view);
                            View dot = getViewById(view, R.id.view_dot);
                            if (i == 0) {
                                dot.setBackgroundResource(R.drawable.dot_focused);
                            }
                            dot.setTag(i);
                            m_dots.add(dot);
                        }
                    } else {
                        m_layoutImageAd.setVisibility(View.GONE);
                    }
                    m_pageAdapter = new MyPageAdapter(InvestOrgActivity.this);
                    m_imagePager.setAdapter(m_pageAdapter);
                    findViewById(R.id.layout_image_ad).setVisibility(View.VISIBLE);
                    m_imageHead.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error) {
                updateErrorView();
            }
        });
    }

    private void FetchInvest() {
        IEntrepreneurResource iEntrepreneurResource = UtilHttpRequest.getIEntrepreneurResource();
        Call<EntrepreneurInvestOrgListEntity> call = iEntrepreneurResource.FetchInvestOrg(m_szId, m_application.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object value) {
                // The cast matches the declared response type of FetchInvestOrg. The fields are
                // filled in before the success view is switched in.
                updateUI((EntrepreneurInvestOrgListEntity) value);
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                updateErrorView();
            }
        });
    }

    private void updateUI(EntrepreneurInvestOrgListEntity model) {
        m_textName.setText(model.baseName);
        // An empty industry value shows the placeholder 无 ("none") instead of a blank line.
        if (StringUtils.isEmpty(model.investIndustury)) {
            m_textField.setText("无");
        } else {
            m_textField.setText(model.investIndustury);
        }
        // Stored before setFragment and the isCollection check, because both read m_model rather
        // than the parameter.
        m_model = model;
        // Loads pic into the header, with the startup image as the default.
        ImageLoaderUtil.defaultImage(m_imageHead, model.pic, R.mipmap.startup);
        setFragment();
        //取到的值等于1就是true，否则false
        m_bIsCollection = (m_model.isCollection == 1);
        updateFavorite();
    }

    /**
     * add fragment
     */
    private void setFragment() {
        // Tapping a tab header moves the content pager to page 0 or 1, matching the order in which
        // the fragments are added below.
        m_layoutInvestOrg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(0);
            }
        });
        m_layoutInvest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_viewPager.setCurrentItem(1);
            }
        });
        Fragment fg1 = new SpaceFragment();
        Bundle args = new Bundle();
        // Both tabs use SpaceFragment with the same "brief" argument key; only the text passed in
        // differs.
        args.putString("brief", m_model.expBrief);
        fg1.setArguments(args);
        m_listFragment.add(fg1);
        Fragment fg2 = new SpaceFragment();
        Bundle args2 = new Bundle();
        args2.putString("brief", m_model.spaceCase);
        fg2.setArguments(args2);
        m_listFragment.add(fg2);

        m_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        MyFragmentPagerAdapter pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        m_viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Resets both headers to unselected (tvc6 text colour, hidden underline), then highlights only
     * the header for index i. An index other than 0 or 1 leaves both unselected.
     */
    private void setPageSelected(int i) {
        m_textInvestOrg.setSelected(false);
        m_textInvestOrg.setTextColor(this.getResources().getColor(R.color.tvc6));
        m_lineInvestOrg.setVisibility(View.INVISIBLE);
        m_lineInvestOrg.setBackgroundColor(this.getResources().getColor(R.color.red));
        m_textInvest.setSelected(false);
        m_textInvest.setTextColor(this.getResources().getColor(R.color.tvc6));
        m_lineInvest.setVisibility(View.INVISIBLE);
        m_lineInvest.setBackgroundColor(this.getResources().getColor(R.color.red));
        if (i == 0) {
            m_textInvestOrg.setSelected(true);
            m_textInvestOrg.setTextColor(getResources().getColor(R.color.red));
            m_lineInvestOrg.setVisibility(View.VISIBLE);
            m_lineInvestOrg.setBackgroundColor(this.getResources().getColor(R.color.red));
        } else if (i == 1) {
            m_textInvest.setSelected(true);
            m_textInvest.setTextColor(getResources().getColor(R.color.red));
            m_lineInvest.setVisibility(View.VISIBLE);
            m_lineInvest.setBackgroundColor(this.getResources().getColor(R.color.red));
        }
    }

    /**
     * Pages are served from m_listFragment by position, so the page count is that list's size, two
     * after setFragment.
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
     * Only page selection is handled; it restyles the tab headers through setPageSelected.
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

	/* 广告图片适配器 */

    public class MyPageAdapter extends PagerAdapter {
        /**
         * One ImageView per URL in m_listTemp, built once in the constructor and reused for every
         * instantiation of that page.
         */
        private List<View> list = new ArrayList<View>();
        /**
         * Loading, an empty URI and a failed load all show the startup image. Images are cached in
         * memory and on disk, stretched exactly to the view, and decoded as RGB_565.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.startup).showImageForEmptyUri(R.mipmap.startup)
                .showImageOnFail(R.mipmap.startup).delayBeforeLoading(0)
                .cacheInMemory(true).cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        public MyPageAdapter(Context context) {
            for (String image : m_listTemp) {
                ImageView img = new ImageView(context);
                String imgUrl = image;
                try {
                    // The URL is only kept in the view's tag here; the actual load happens when
                    // the page is instantiated.
                    img.setTag(imgUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                list.add(img);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Reloads the image from the tag each time the page is instantiated, adds the stored view
         * to the container and returns it as the page key, which isViewFromObject compares by
         * identity.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = (ImageView) list.get(position);
            ImageLoaderUtil.displayImage(v, options, v.getTag()+"");
            container.addView((View) v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view from the container but keeps it in list, so the same view is
            // reused if the page comes back.
            container.removeView(list.get(position));
        }
    }

    /**
     * On cancel, returns the current favorite flag under "m_bIsCollection" with RESULT_OK before
     * the base class handles the close, so the caller can refresh its own state.
     */
    @Override
    public void onBtnCancel() {
        Intent i = new Intent();
        i.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, i);
        super.onBtnCancel();
    }
}
