/*
 * Shows one entrepreneurship space. FetchSpace loads it by the "spaceid" extra and the session id,
 * and updateUI fills the header, type and address and sets the favourite icon. updateUI also
 * builds two SpaceFragment pages, the brief and the join conditions, and gives them to the
 * ViewPager. The brief and join labels switch the pager to page 0 and page 1. The message button
 * opens a contact with the space's user once the space has loaded, and the favourite button works
 * as on the course screen with type "space". onBtnCancel returns the favourite flag.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.IEntrepreneurResource;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurAreaListEntity;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 功能描述:创业空间详情. Opened with the space's id in "spaceid"; on leaving it hands the
 * favourite state back as RESULT_OK under "m_bIsCollection", like the other detail screens.
 */
public class SpaceActivity extends BaseActivity {
    private MyApplication m_application;
    private String m_szId;
    /**
     * Null until the fetch succeeds. The message button checks it, so a tap by a logged-in user
     * before loading does nothing.
     */
    private EntrepreneurAreaListEntity m_model;
    private boolean m_bIsCollection;
    private ImageView m_imageHead;
    private ImageView m_imageFavorite;
    private TextView m_textName;
    private TextView m_textType;
    private TextView m_textAddress;
    private TextView m_textBrief;
    private TextView m_textJoin;
    private ViewPager m_viewPager;
    /**
     * Pager pages in the order setFragment adds them: brief first, then join conditions. That
     * order is what the fixed indexes 0 and 1 in the two label listeners rely on.
     */
    private List<Fragment> m_listFragment = new ArrayList<>();

    @Override
    public int getMainLayout() {
        return R.layout.activity_space;
    }

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("spaceid");
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("空间详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        m_textName = (TextView) findViewById(R.id.space_name);
        m_textType = (TextView) findViewById(R.id.space_type);
        m_textAddress = (TextView) findViewById(R.id.space_address);
        m_textBrief = (TextView) findViewById(R.id.text_space_brief);
        m_textJoin = (TextView) findViewById(R.id.text_space_join);
        m_viewPager = getViewById(R.id.m_viewpager);
        m_textBrief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 is the brief page, because it is added first in updateUI.
                m_viewPager.setCurrentItem(0);
            }
        });
        m_textJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 is the join-conditions page, the second one added.
                m_viewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen instead of the contact.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(SpaceActivity.this, LoginActvity.class));
                } else if (m_model != null) {
                    // The contact is the space's m_ulUserId from the fetched model.
                    CMTool.jumpContact(SpaceActivity.this, m_model.m_ulUserId);
                }
            }
        });
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(SpaceActivity.this, LoginActvity.class));
                } else if (m_bIsCollection) {
                    DeleteFavorite();
                } else {
                    AddFavorite();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        FetchSpace();
    }

    private void FetchSpace() {
        IEntrepreneurResource resource = UtilHttpRequest.getIEntrepreneurResource();
        // The session id is sent with the space id; the response's isCollection sets the favourite
        // state in updateUI.
        Call<EntrepreneurAreaListEntity> call = resource.FetchSpace(m_szId, MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object value) {
                updateUI((EntrepreneurAreaListEntity) value);
                updateSuccessView();
            }

            @Override
            public void onFailure(String error) {
                updateErrorView();
            }
        });
    }

    private void updateUI(EntrepreneurAreaListEntity model) {
        m_model = model;
        m_textName.setText(model.baseName);
        // An empty space type shows "无" instead of a blank.
        m_textType.setText(StringUtils.isEmpty(model.spaceType) ? "无" : model.spaceType);
        // Province, city and district are joined with no separators in that order, each passed
        // through StringUtils.checkEmpty.
        m_textAddress.setText(StringUtils.checkEmpty(model.province) + StringUtils.checkEmpty(model.city)
                + StringUtils.checkEmpty(model.district));
        ImageLoaderUtil.defaultImage(m_imageHead, model.image, R.mipmap.startup);
        // Only an isCollection of 1 counts as collected.
        m_bIsCollection = (model.isCollection == 1);
        updateFavorite();
        // The brief page must be added before the join page so that the indexes match the two
        // label listeners.
        setFragment(model.spaceBrief);
        setFragment(model.joinCondition);
        // The adapter is set only after both pages exist. getCount reads the list's size, which is
        // 2 after one load, and getItem returns the stored fragments by position.
        m_viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return m_listFragment.get(position);
            }

            @Override
            public int getCount() {
                return m_listFragment.size();
            }
        });
    }

    private void setFragment(String szBrief) {
        // Each page is a new SpaceFragment whose text travels under "brief", the argument
        // SpaceFragment reads.
        Fragment fragment = new SpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("brief", szBrief);
        fragment.setArguments(bundle);
        m_listFragment.add(fragment);
    }

    private void AddFavorite() {
        // The favourite type sent here is "space"; the course screen sends "mooc" through the same
        // call.
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().AddFavorite(m_szId, "space", MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> value) {
                // "exist" means the space was already a favourite.
                if (value != null && ("ok".equals(value.get("ret")) || "exist".equals(value.get("ret")))) {
                    // Both "ok" and "exist" leave the space marked as collected; a null map or
                    // another reply changes nothing.
                    m_bIsCollection = true;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void DeleteFavorite() {
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().DelFavorite(m_szId, MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> value) {
                // Only "ok" clears the flag.
                if (value != null && "ok".equals(value.get("ret"))) {
                    m_bIsCollection = false;
                    updateFavorite();
                }
            }

            // A failed request keeps the flag and icon as they were.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void updateFavorite() {
        m_imageFavorite.setImageResource(m_bIsCollection ? R.mipmap.icon_collect_true : R.mipmap.icon_collect);
    }

    @Override
    public void onBtnCancel() {
        // Same result key as the other detail screens, set before the base handler so the caller
        // can read it.
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }
}
