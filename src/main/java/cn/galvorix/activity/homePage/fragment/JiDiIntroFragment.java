/*
 * Shows a base's introduction. loadData reads "base_Id" from the host activity's intent and
 * fetches the introduction. On success it fills the name, the content rendered from HTML and the
 * picture, with a loading image as the fallback. A failed fetch still shows the success view with
 * a fixed no-introduction text, so this page never shows an error view.
 */
package cn.galvorix.activity.homePage.fragment;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultObjectCallBack;
import cn.galvorix.model.Introduction;
import cn.galvorix.utils.StringUtils;
import cn.galvorix.utils.imageutil.ImageLoaderUtil;
import cn.galvorix.viewModel.UtilModel;

/**
 * 基地详情的“基地简介”页：该基地（"base_Id"）的图片、名称和简介。
 */
public class JiDiIntroFragment extends BaseFragment {
    private ImageView m_imagePic;
    private TextView m_textName;
    private TextView m_textContent;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_jidi_intro;
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_imagePic = getViewById(R.id.image_pic);
        m_textName = getViewById(R.id.text_name);
        m_textContent = getViewById(R.id.text_content);
    }

    @Override
    protected void loadData() {
        // The id comes from the host activity's intent, not from fragment arguments, so any
        // activity hosting this page must carry "base_Id".
        String szBaseId = getActivity().getIntent().getStringExtra("base_Id");
        // The host activity is cast to BaseActivity for the request helper, so hosting this
        // fragment anywhere else fails with a ClassCastException.
        UtilModel.FetchObject((BaseActivity) getActivity(), UtilHttpRequest.getIResource().FetchIntroduction(szBaseId),
                new ResultObjectCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        Introduction intro = (Introduction) obj;
                        m_textName.setText(intro.getBaseName());
                        // Html.fromHtml turns the HTML content into styled text for a plain
                        // TextView; StringUtils.checkEmpty is applied to the content first.
                        m_textContent.setText(Html.fromHtml(StringUtils.checkEmpty(intro.getContents())));
                        ImageLoaderUtil.defaultImage(m_imagePic, intro.getPicture(), R.mipmap.image_load);
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String reqcontent) {
                        // On failure the name and picture stay as laid out and only the content
                        // shows the placeholder string, followed by the success view.
                        m_textContent.setText(R.string.jidi_intro_none);
                        updateSuccessView();
                    }
                });
    }
}
