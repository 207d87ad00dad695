/*
 * Lists a base's articles. initVariables reads "base_Id" from the host activity's intent, and
 * loadData makes a single request with fixed arguments and that id. A successful reply replaces
 * m_lists, and a separate note is shown when the list is empty. A failed request clears the list
 * and shows the same note. Tapping a row opens JDDTDetailActivity with that article's own base_Id,
 * and no later pages are requested.
 */
package cn.galvorix.activity.homePage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvorix.R;
import cn.galvorix.activity.server.detail.JDDTDetailActivity;
import cn.galvorix.adapter.JDZCAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.Article;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 基地详情的“基地动态”页：该基地（"base_Id"）发布的文章列表，点击打开文章详情。
 */
public class JiDiPolicyFragment extends BaseFragment {
    private ListView m_listView;
    private TextView m_textNone;
    /**
     * Shared with m_adapter and indexed directly by the click listener, so the row positions match
     * this list's order.
     */
    private List<Article> m_lists = new ArrayList<>();
    private JDZCAdapter m_adapter;
    private String m_baseId;

    @Override
    public int getMainLayout() {
        return R.layout.fragment_jidi_policy;
    }

    @Override
    protected void initVariables() {
        // Read once from the host activity's intent; the activity must supply "base_Id".
        m_baseId = getActivity().getIntent().getStringExtra("base_Id");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listView = getViewById(R.id.list_view);
        m_textNone = getViewById(R.id.text_none);
        m_adapter = new JDZCAdapter(getActivity(), m_lists, R.layout.list_item_base_article);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), JDDTDetailActivity.class);
                // The detail screen gets the tapped article's base_Id under "base_Id", not this
                // page's m_baseId.
                intent.putExtra("base_Id", m_lists.get(position).getBase_Id());
                jumpActivity(intent);
            }
        });
    }

    @Override
    protected void loadData() {
        // A single request; the host activity is cast to BaseActivity for the helper.
        UtilModel.FetchList((BaseActivity) getActivity(), UtilHttpRequest.getIResource().FetchArticle(0, 20, "", m_baseId),
                new ResultArrayCallBackNew<Article>() {
                    @Override
                    public void onSuccess(ArrayList<Article> list) {
                        // Clear then addAll replaces the previous result instead of appending to
                        // it.
                        m_lists.clear();
                        m_lists.addAll(list);
                        m_adapter.notifyDataSetChanged();
                        // An empty reply shows the none note in place of the list.
                        m_textNone.setVisibility(m_lists.isEmpty() ? View.VISIBLE : View.GONE);
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String reqcontent) {
                        // On failure the old rows are dropped and the none note shown, and the
                        // page still switches to the success view instead of an error view.
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                        m_textNone.setVisibility(View.VISIBLE);
                        updateSuccessView();
                    }
                });
    }
}
