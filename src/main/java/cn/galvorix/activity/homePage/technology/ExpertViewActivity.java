/*
 * Shows one expert's profile from the server and lets a logged-in user follow or unfollow that
 * expert or open a contact with them. initVariables picks the fetch key, and loadData requests the
 * profile. Its success handler stores the reply in m_detail and fills the views through updateUI.
 * Both click handlers wait for m_detail, so taps before the reply arrives do nothing. The follow
 * flag m_bIsCollection is first set from the profile, then changes only after the server confirms
 * a toggle, and updateFavorite repaints the mark from it.
 */
package cn.galvorix.activity.homePage.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.ImsExpertInfo;
import cn.galvorix.utils.CMTool;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.Map;

import retrofit2.Call;

/**
 * 功能描述:专家详情. Opened with "expertid" and/or "userid" (the favourites list knows only the
 * user); the expert can be followed (favourite) and contacted.
 */
public class ExpertViewActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Key sent to FetchExpertInfo: the "expertid" extra, or else the user id as text. A caller
     * passing only "userid" 42 fetches with "42"; one passing neither fetches with "0".
     */
    private String m_szId;
    private long m_ulUserId;
    /**
     * Null until the profile arrives; both click handlers check it before use.
     */
    private ImsExpertInfo m_detail;
    /**
     * Set from the profile in updateUI and changed only by a confirmed setFavorite, so it tracks
     * the server's state.
     */
    private boolean m_bIsCollection;
    private ImageView m_imageHeader;
    private ImageView m_imageFavorite;
    private TextView m_textName;
    private TextView m_textTitle;
    private TextView m_textField;
    private TextView m_textCompany;
    private TextView m_textIntro;
    private TextView m_textFavorite;

    @Override
    public int getMainLayout() {
        return R.layout.activity_expert_view;
    }

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getApplication();
        m_ulUserId = getIntent().getLongExtra("userid", 0);
        m_szId = getIntent().getStringExtra("expertid");
        if (StringUtils.isEmpty(m_szId)) {
            m_szId = String.valueOf(m_ulUserId);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("专家详情");
        m_imageHeader = (ImageView) findViewById(R.id.img_expert_header);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        m_textName = (TextView) findViewById(R.id.text_name);
        m_textTitle = (TextView) findViewById(R.id.text_title);
        m_textField = (TextView) findViewById(R.id.text_field);
        m_textCompany = (TextView) findViewById(R.id.text_company);
        m_textIntro = (TextView) findViewById(R.id.text_intro);
        m_textFavorite = (TextView) findViewById(R.id.text_favorite);
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the login screen instead of toggling.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(ExpertViewActivity.this, LoginActvity.class));
                } else if (m_detail != null) {
                    // Asks for the opposite of the current state; the mark itself waits for the
                    // server reply.
                    setFavorite(!m_bIsCollection);
                }
            }
        });
        findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(ExpertViewActivity.this, LoginActvity.class));
                } else if (m_detail != null && m_detail.m_ulUserID != m_application.GetLocalUserID()) {
                    CMTool.jumpContact(ExpertViewActivity.this, m_detail.m_ulUserID);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        Call<ImsExpertInfo> call = UtilHttpRequest.getITechnologyResource().FetchExpertInfo(m_szId, MyApplication.m_szSessionId);
        TechnologyViewModel.FetchExpertInfo(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object result) {
                // The cast relies on the callback handing back the ImsExpertInfo produced by this
                // call.
                m_detail = (ImsExpertInfo) result;
                updateUI();
                updateSuccessView();
            }

            @Override
            public void onFailure(String message) {
                updateErrorView();
            }
        });
    }

    private void updateUI() {
        ImageLoaderUtil.defaultImage(m_imageHeader, m_detail.m_strLogo, R.mipmap.header_big);
        m_textName.setText(StringUtils.checkEmpty(m_detail.m_strExpertName));
        m_textTitle.setText(StringUtils.checkEmpty(m_detail.m_strProfessionalTitle));
        m_textField.setText(StringUtils.checkEmpty(m_detail.m_strField1));
        m_textCompany.setText(StringUtils.checkEmpty(m_detail.m_strFirstCompany) + " "
                + StringUtils.checkEmpty(m_detail.m_strFirstJob));
        // An empty intro shows a placeholder text instead of a blank area.
        m_textIntro.setText(StringUtils.isEmpty(m_detail.m_strIntro) ? "暂无相关数据！" : m_detail.m_strIntro);
        // Only 1 counts as followed; any other value, such as 0, shows the unfollowed mark.
        m_bIsCollection = m_detail.m_ulIsCollection == 1;
        updateFavorite();
    }

    /** Follows (bAdd) or unfollows the expert; the mark changes once the server agrees. */
    private void setFavorite(final boolean bAdd) {
        // The add and delete endpoints take the session and expert id in opposite order.
        Call<Object> call = bAdd
                ? UtilHttpRequest.getITechnologyResource().AddFavoriteExpert(MyApplication.m_szSessionId, m_detail.m_ulExpertID)
                : UtilHttpRequest.getITechnologyResource().DeleteFavoriteExpert(m_detail.m_ulExpertID, MyApplication.m_szSessionId);
        ResultStringCallBack callBack = new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> value) {
                m_bIsCollection = bAdd;
                updateFavorite();
                // Marks the result OK so the opening screen learns that a follow state changed.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(String error) {
                // On failure the flag and the mark stay as they were, so the screen still matches
                // the server.
                toast(bAdd ? "收藏失败" : "取消失败");
            }
        };
        // Add and delete go through different view-model methods but share one callback, which
        // uses bAdd to tell them apart.
        if (bAdd) {
            TechnologyViewModel.AddFavorite(this, call, callBack);
        } else {
            TechnologyViewModel.DeleteFavorite(this, call, callBack);
        }
    }

    private void updateFavorite() {
        m_imageFavorite.setImageResource(m_bIsCollection ? R.mipmap.icon_collect_true : R.mipmap.icon_collect);
        m_textFavorite.setText(m_bIsCollection ? "已收藏" : "收藏");
    }
}
