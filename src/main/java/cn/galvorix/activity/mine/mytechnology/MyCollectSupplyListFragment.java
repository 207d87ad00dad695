/*
 * Shows the user's favourited supply technology entries as a paged list loaded from the server,
 * and lets the user delete some or all of them. A pull-to-refresh resets the row offset to 0 and
 * replaces the list. A load-more continues from m_nStartRow and appends. m_lists and m_imsShowDel
 * are the same objects the adapter was built with, so every change is made in place and followed
 * by notifyDataSetChanged. Each delete is a separate request, and only a successful reply removes
 * the row and moves the offset back. Tapping a row opens the detail screen, and returning from it
 * reloads the first page.
 */
package cn.galvorix.activity.mine.mytechnology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.activity.homePage.technology.TechnologyViewActivity;
import cn.galvorix.adapter.TechMyCollectSupplyAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ITechnologyResource;
import cn.galvorix.listener.ResultArrayCallBack;
import cn.galvorix.listener.ResultStringCallBack;
import cn.galvorix.model.HidePopEntity;
import cn.galvorix.model.ImsShowDel;
import cn.galvorix.model.ImsTechnologyInfo;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.TechnologyViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 我的收藏列表
 */
public class MyCollectSupplyListFragment extends BaseFragment {
    /**
     * Backing rows for the adapter, which holds this same instance. Clear and add to it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<ImsTechnologyInfo> m_lists;
    private TechMyCollectSupplyAdapter m_adapter;
    private PullRefreshListView m_listview;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;

    private Activity m_Context;
    private MyApplication m_application;

    /**
     * Offset for the next page request, equal to the number of rows loaded and not yet deleted.
     * For example, after two full pages of 10 it is 20.
     */
    private int m_nStartRow = 0;
    /**
     * Page size. A reply with fewer rows than this marks the end of the data.
     */
    private int m_nRowCount = 10;

    /**
     * Shared with the adapter. m_bIs2Visible is set together with the delete bar's visibility so
     * the list can redraw to match.
     */
    private ImsShowDel m_imsShowDel;
    private boolean m_bIsVisible = false;

    @Override
    protected void initVariables() {
        // These objects must exist before initViews builds the adapter from m_lists and
        // m_imsShowDel.
        m_application = ((MyApplication) getActivity().getApplication());
        m_Context = getActivity();
        m_lists = new ArrayList<ImsTechnologyInfo>();
        m_imsShowDel = new ImsShowDel();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);

        // The adapter receives references to m_lists and m_imsShowDel, not copies, so later
        // changes to both reach it.
        m_adapter = new TechMyCollectSupplyAdapter(m_Context, m_lists, R.layout.list_technology_item, true,
                m_imsShowDel);
        m_listview.setAdapter(m_adapter);

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsTechnologyInfo servInfo = m_lists.get(position);
                Intent intent = new Intent(getActivity(), TechnologyViewActivity.class);
                intent.putExtra("technologyid", servInfo.m_szTechnologyID);
                intent.putExtra("technologytype", "supply");
                intent.putExtra("isCollection", 1L);
                // Any result from the detail screen, with request code 0, ends in
                // onActivityResult, which reloads from row 0.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                // A pull resets the offset, so onSuccess replaces the list instead of appending.
                refreshList();
            }

            @Override
            public void onLoad() {
                // A load-more reuses the current offset, so the new rows are appended after those
                // already shown.
                FetchTechnol(m_nStartRow, m_nRowCount);
            }
        });

        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_lists.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends one delete request per row. Each row leaves the list only when
                            // its own request succeeds.
                            for (int i = 0; i < m_lists.size(); i++) {
                                DeleteFavourite(m_lists.get(i).m_szTechnologyID);
                            }
                        }
                    });

                    // Marks every row selected while the dialog is open. Both the cancel button
                    // and dismissing the dialog clear the marks again.
                    for (int i = 0; i < m_lists.size(); i++) {
                        m_lists.get(i).m_bSelected = true;
                        m_adapter.notifyDataSetChanged();
                    }

                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                m_lists.get(i).m_bSelected = false;
                                m_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts the checked rows. With none checked, a toast is shown and no dialog
                // opens.
                int nNumber = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected == true) {
                        nNumber++;
                    }
                }

                if (nNumber == 0) {
                    toast("至少选择一条收藏记录进行删除");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除所选收藏？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends a delete only for rows still checked when the user confirms.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected == true) {
                                    DeleteFavourite(m_lists.get(i).m_szTechnologyID);
                                }
                            }
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves selection mode. The m_bSelected flags on the rows are left as they are.
                m_layoutDel.setVisibility(View.GONE);
                m_imsShowDel.m_bIs2Visible = false;
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void loadData() {
        refreshList();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from row 0 whatever the result code, so the list matches the server after the
        // detail screen.
        refreshList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter from EventBus when the fragment is destroyed.
        m_adapter.unregistEventBus();
    }

    private void refreshList() {
        m_nStartRow = 0;
        FetchTechnol(m_nStartRow, m_nRowCount);
    }

    private void FetchTechnol(int nStartRow, int nRowCount) {

        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        // Sends the session ID from the application object with the offset and count. "cg" is
        // passed as is.
        Call<ArrayList<ImsTechnologyInfo>> call = iTechnologyResources.FetchFavoriteTechnologySupply(m_application.m_szSessionId, nStartRow, nRowCount, "cg");
        TechnologyViewModel.FetchFavoriteTechnology(((BaseActivity) getActivity()), call,
                new ResultArrayCallBack() {
                    @Override
                    public void onSuccess(List list) {
                        // Stops the refresh and load indicators before the list is updated.
                        RefreshComplete();
                        // m_nStartRow still holds the offset that was requested, because it is
                        // only advanced further down. An offset of 0 means a first page, which
                        // replaces the rows.
                        if (m_nStartRow == 0) {
                            m_lists.clear();
                        }
                        // With a page size of 10, a reply of 10 rows keeps load-more enabled and a
                        // reply of 7 disables it.
                        if (list.size() >= m_nRowCount) {
                            m_listview.setHasMoreData(true);
                        } else {
                            m_listview.setHasMoreData(false);
                        }
                        m_lists.addAll(list);
                        // Advances the offset by the rows received, for example from 10 to 20
                        // after a full second page.
                        m_nStartRow += list.size();
                        m_adapter.notifyDataSetChanged();
                        updateSuccessView();
                    }

                    @Override
                    public void onFailure(String szErrorMsg) {
                        // Stops the indicators on failure too, so a failed pull or load does not
                        // keep spinning.
                        RefreshComplete();
                        updateSuccessView();
                        if (szErrorMsg != null) {
                            // An "empty" result is reported as a failure. It clears the list only
                            // on a first-page request, so an empty later page keeps the rows
                            // already shown.
                            if (szErrorMsg.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                                if (m_nStartRow == 0) {
                                    m_lists.clear();
                                    m_adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            m_bIsVisible = true;
        } else {
            m_bIsVisible = false;
        }
    }

    /**
     * Ends both the pull and the load indicators, because either one may have started the request.
     */
    private void RefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    /**
     * Enters selection mode by showing the delete bar and setting the flag shared with the
     * adapter.
     */
    public void setVisible() {
        m_layoutDel.setVisibility(View.VISIBLE);
        m_imsShowDel.m_bIs2Visible = true;
        m_adapter.notifyDataSetChanged();
    }

    /**
     * The ID is final because the success callback matches rows against it.
     */
    private void DeleteFavourite(final String szTechnologyID) {

        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<Object> call = iTechnologyResources.DeleteFavoriteTechnologySupply(szTechnologyID, m_application.m_szSessionId);
        TechnologyViewModel.DeleteFavorite(((BaseActivity) getActivity()), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                for (int i = 0; i < m_lists.size(); i++) {
                    // Rows are matched by technology ID. Lowering the offset keeps later pages
                    // aligned with the shorter server list. With 20 rows loaded and one deleted,
                    // the next load-more asks from row 19 rather than 20, so no row is skipped.
                    if (szTechnologyID.equals(m_lists.get(i).m_szTechnologyID)) {
                        m_lists.remove(i);
                        if (m_nStartRow > 0) {
                            m_nStartRow--;
                        }
                        // Each successful delete closes selection mode and hides the delete bar.
                        m_layoutDel.setVisibility(View.GONE);
                        m_imsShowDel.m_bIs2Visible = false;
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String szErrorMsg) {
            }
        });
    }
}
