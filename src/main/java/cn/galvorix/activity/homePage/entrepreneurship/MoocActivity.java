/*
 * Shows one course's detail screen. loadData fetches the course by the "id" extra and the session
 * id, then fills the header, the brief and the favourite icon through updateUI. Only after that
 * succeeds does it chain FetchOutline, which fills the chapter list. The favourite button sends
 * users who are not logged in to the login screen; otherwise it calls AddFavorite or
 * DeleteFavorite depending on m_bIsCollection. Both requests change that flag and the icon only on
 * a positive "ret", and onBtnCancel hands the final flag back to the caller.
 */
package cn.galvorix.activity.homePage.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.login.LoginActvity;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.EntrepreneurMoocsListEntity;
import cn.galvorix.model.MoocOutlineModel;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * 功能描述:慕课详情. Opened with the course's id in "id": the course, its brief and its chapter
 * outline; the favourite state goes back as RESULT_OK under "m_bIsCollection".
 */
public class MoocActivity extends BaseActivity {
    private MyApplication m_application;
    /**
     * Course id taken from the "id" extra; every request on this screen sends it, including the
     * outline and both favourite calls.
     */
    private String m_szId;
    /**
     * Starts from the server's isCollection (true only when it equals 1) and is then flipped only
     * by a successful add or delete response. It decides which favourite request a tap sends.
     */
    private boolean m_bIsCollection;
    private ImageView m_imageHead;
    private ImageView m_imageFavorite;
    private TextView m_textName;
    private TextView m_textCost;
    private TextView m_textCount;
    private TextView m_textBrief;
    /**
     * Backing store of m_adapter, which keeps a reference to this same list. It is changed in
     * place and then announced with notifyDataSetChanged, so it must not be reassigned.
     */
    private List<String> m_listOutline = new ArrayList<>();
    private ArrayAdapter<String> m_adapter;

    @Override
    public int getMainLayout() {
        return R.layout.activity_mooc;
    }

    @Override
    protected void initVariables() {
        m_szId = getIntent().getStringExtra("id");
        m_application = (MyApplication) getApplication();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle("慕课详情");
        m_imageHead = (ImageView) findViewById(R.id.image_bander);
        m_imageFavorite = (ImageView) findViewById(R.id.image_favorite);
        m_textName = (TextView) findViewById(R.id.mooc_name);
        m_textCost = (TextView) findViewById(R.id.mooc_cost);
        m_textCount = (TextView) findViewById(R.id.mooc_count);
        m_textBrief = (TextView) findViewById(R.id.mooc_brief);
        // Each outline title is shown as a plain one-line row of the platform's simple_list_item_1
        // layout.
        m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, m_listOutline);
        ((ListView) findViewById(R.id.list_outline)).setAdapter(m_adapter);
        findViewById(R.id.layout_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, the tap only opens the login screen and no favourite request
                // is sent.
                if (!m_application.IsLogin()) {
                    jumpActivity(new Intent(MoocActivity.this, LoginActvity.class));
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
        // The session id goes along with the course id; the response's isCollection is what
        // updateUI turns into the favourite state.
        Call<EntrepreneurMoocsListEntity> call = UtilHttpRequest.getIEntrepreneurResource().FetchMoc(m_szId, MyApplication.m_szSessionId);
        UtilModel.FetchObject(this, call, new ResultObjectCallBack() {
            @Override
            public void onSuccess(Object value) {
                updateUI((EntrepreneurMoocsListEntity) value);
                updateSuccessView();
                // The outline is requested only after the course itself has loaded, so a failed
                // course fetch shows the error view and never asks for the outline.
                FetchOutline();
            }

            @Override
            public void onFailure(String error) {
                updateErrorView();
            }
        });
    }

    private void FetchOutline() {
        Call<List<MoocOutlineModel>> call = UtilHttpRequest.getIEntrepreneurResource().FetchMoocOutline(m_szId);
        UtilModel.FetchList(this, call, new ResultArrayCallBackNew() {
            @Override
            public void onSuccess(ArrayList value) {
                // Clearing first makes a repeated fetch replace the chapters instead of appending
                // a second copy.
                m_listOutline.clear();
                for (Object o : value) {
                    // Only each entry's title is kept; the raw list is cast element by element to
                    // MoocOutlineModel.
                    m_listOutline.add(((MoocOutlineModel) o).title);
                }
                m_adapter.notifyDataSetChanged();
            }

            // A failed outline fetch leaves the list as it was, empty on first load, with no
            // message.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void updateUI(EntrepreneurMoocsListEntity model) {
        // The title falls back to baseName when it is empty.
        m_textName.setText(StringUtils.isEmpty(model.title) ? model.baseName : model.title);
        m_textCost.setText(StringUtils.checkEmpty(model.typeCost));
        // For example, a studentNum of 120 shows as "120人已学".
        m_textCount.setText(model.studentNum + "人已学");
        m_textBrief.setText(StringUtils.isEmpty(model.brief) ? "暂无相关数据！" : model.brief);
        ImageLoaderUtil.defaultImage(m_imageHead, model.image, R.mipmap.startup);
        // Any value other than 1, including 0 or an absent field, counts as not collected.
        m_bIsCollection = (model.isCollection == 1);
        updateFavorite();
    }

    private void AddFavorite() {
        Call<Object> call = UtilHttpRequest.getIEntrepreneurResource().AddFavorite(m_szId, "mooc", MyApplication.m_szSessionId);
        UtilModel.FetchMap(this, call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> value) {
                // "exist" means the course was already a favourite.
                if (value != null && ("ok".equals(value.get("ret")) || "exist".equals(value.get("ret")))) {
                    // Both "ok" and "exist" mark the course as collected. A null map or any other
                    // "ret" leaves the flag and icon unchanged.
                    m_bIsCollection = true;
                    updateFavorite();
                }
            }

            // On a failed request the flag stays as it was, so the icon keeps matching the last
            // known state.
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
                // Only "ok" clears the flag; any other reply keeps the course shown as collected.
                if (value != null && "ok".equals(value.get("ret"))) {
                    m_bIsCollection = false;
                    updateFavorite();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void updateFavorite() {
        // The icon always mirrors m_bIsCollection, and this method is called after every change to
        // it.
        m_imageFavorite.setImageResource(m_bIsCollection ? R.mipmap.icon_collect_true : R.mipmap.icon_collect);
    }

    @Override
    public void onBtnCancel() {
        // The result is set before the base handler runs, so the caller can receive the current
        // favourite state under "m_bIsCollection" whenever this screen is left this way.
        Intent intent = new Intent();
        intent.putExtra("m_bIsCollection", m_bIsCollection);
        setResult(RESULT_OK, intent);
        super.onBtnCancel();
    }
}
