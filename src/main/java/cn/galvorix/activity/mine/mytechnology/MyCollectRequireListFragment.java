/*
 * Shows a paged, pull-to-refresh list of the session's collected technology entries of the
 * "require" kind, and lets the user delete some or all of them. Paging runs through refreshList
 * and FetchTechnol: m_nStartRow is the offset of the next page, reset to zero on refresh and
 * advanced by each page's size. m_lists is the list the adapter was built with, so every change is
 * followed by notifyDataSetChanged. setVisible turns delete mode on, and the cancel button or a
 * successful delete turns it off, through the m_showDel object that the adapter also holds.
 * Deletes go out as one request per entry, and each success removes its row and lowers the offset.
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
import cn.galvorix.adapter.TechMyCollectRequireAdapter;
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

public class MyCollectRequireListFragment extends BaseFragment {
    private MyApplication m_application;
    private Activity m_Context;
    private PullRefreshListView m_listview;
    private TechMyCollectRequireAdapter m_adapter;
    /**
     * Offset sent with the next fetch. Zero means the result replaces the list rather than being
     * appended, and each successful delete lowers it so that later pages still line up with the
     * server's shortened list.
     */
    private int m_nStartRow = 0;
    /**
     * Page size, also used as the threshold: a page shorter than this tells the list view that no
     * more data follows.
     */
    private int m_nRowCount = 10;
    private boolean m_bIsVisible = false;
    /**
     * Rows on screen; they are also the source of item positions, selection flags and the IDs sent
     * in delete requests.
     */
    private ArrayList<ImsTechnologyInfo> m_lists;
    private RelativeLayout m_layoutDel;
    private TextView m_btnCancle;
    private TextView m_btnDelete;
    private TextView m_btnAllDelete;
    /**
     * Delete-mode state shared with the adapter; its m_bIs1Visible field is flipped here and then
     * redrawn through notifyDataSetChanged.
     */
    private ImsShowDel m_showDel;


    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
        // initViews passes this list and m_showDel to the adapter constructor, so both must exist
        // before initViews runs.
        m_lists = new ArrayList<>();
        m_showDel = new ImsShowDel();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = (PullRefreshListView) getViewById(R.id.list_view);
        m_layoutDel = (RelativeLayout) getViewById(R.id.layout_del);
        m_btnCancle = (TextView) getViewById(R.id.button_cancle);
        m_btnDelete = (TextView) getViewById(R.id.button_delete);
        m_btnAllDelete = (TextView) getViewById(R.id.button_all_delete);
        m_adapter = new TechMyCollectRequireAdapter(m_Context, m_lists, R.layout.list_technology_item,true,m_showDel);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                EventBus.getDefault().post(new HidePopEntity("-1"));
                ImsTechnologyInfo servInfo = m_lists.get(i);
                Intent intent = new Intent(getActivity(), TechnologyViewActivity.class);
                intent.putExtra("technologyid", servInfo.m_szTechnologyID);
                intent.putExtra("technologytype", "require");
                intent.putExtra("isCollection", 1L);
                // Started for a result so that onActivityResult reloads from the first page on any
                // return; request code 0 is never checked.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // onRefresh restarts at offset zero, while onLoad asks for the next page from the current
        // m_nStartRow.
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                FetchTechnol(m_nStartRow, m_nRowCount);
            }
        });

        m_btnAllDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing loaded, only a toast is shown and no dialog opens.
                if (m_lists.size() == 0) {
                    toast("没有要删除的收藏信息");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("删除收藏");
                    builder.setMessage("删除全部收藏？");
                    // Confirming sends one delete request per row currently in the list; each
                    // success removes its own row on return.
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (int i = 0; i < m_lists.size(); i++) {
                                DeleteFavourite(m_lists.get(i).m_szTechnologyID);
                            }
                        }
                    });
                    // Every row is marked selected before the dialog appears, so the whole list
                    // shows as chosen; the negative button and the cancel listener below clear
                    // those marks again.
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
            public void onClick(View view) {
                // Counts the selected rows only to decide between the toast and the dialog.
                int nNumber = 0;
                for (int i = 0; i < m_lists.size(); i++) {
                    if (m_lists.get(i).m_bSelected) {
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
                            // Only rows still selected when the user confirms are sent for
                            // deletion.
                            for (int i = 0; i < m_lists.size(); i++) {
                                if (m_lists.get(i).m_bSelected) {
                                    DeleteFavourite(m_lists.get(i).m_szTechnologyID);
                                }
                            }
                        }
                    });
                    // A null listener just closes the dialog and leaves the current selection in
                    // place.
                    builder.setNegativeButton("取消", null);
                    builder.create();
                    builder.show();
                }
            }
        });

        m_btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving delete mode hides the bar and clears the shared flag; row selection
                // flags are not reset here.
                m_layoutDel.setVisibility(View.GONE);
                m_showDel.m_bIs1Visible = false;
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load starts from offset zero through the same path as pull-to-refresh.
        refreshList();
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_listview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any returning activity, whatever the result code, so the list reflects
        // changes made there.
        refreshList();
    }

    private void refreshList() {
        // Resetting the offset first makes onSuccess clear the old rows instead of appending to
        // them.
        m_nStartRow = 0;
        FetchTechnol(m_nStartRow, m_nRowCount);
    }

    private void FetchTechnol(int nStartRow, int nRowCount) {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<ArrayList<ImsTechnologyInfo>> call =
                iTechnologyResources.FetchFavoriteTechnology(MyApplication.m_szSessionId, nStartRow, nRowCount,"xq");
        // The hosting activity must be a BaseActivity, or this cast throws ClassCastException.
        TechnologyViewModel.FetchFavoriteTechnology((BaseActivity) getActivity(), call, new ResultArrayCallBack() {
            @Override
            public void onSuccess(List list) {
                RefreshComplete();
                // Example: with a page size of 10, a first page of 10 rows replaces the list, sets
                // more-data to true and moves the offset to 10; a following page of 4 rows is
                // appended, sets more-data to false and moves the offset to 14.
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }
                if (list.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                m_nStartRow += list.size();
                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorMessage) {
                RefreshComplete();

                // Only the empty-result code is handled; any other failure just stops the
                // indicators and leaves the rows and view as they were.
                if (errorMessage != null && errorMessage.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    updateSuccessView();
                    // The list is cleared only for a first page, so an empty later page keeps the
                    // rows already shown.
                    if (m_nStartRow == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stores the hint ViewPager-style hosts pass in; the base call keeps the framework's own
        // state.
        if (isVisibleToUser)
            m_bIsVisible = true;
        else
            m_bIsVisible = false;
    }

    private void RefreshComplete() {
        // Stops both the refresh and the load-more indicators, since the same callback serves both
        // kinds of fetch.
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    public void setVisible() {
        // Public entry point for the host to switch into delete mode; the adapter reads the flag
        // when it redraws.
        m_layoutDel.setVisibility(View.VISIBLE);
        m_showDel.m_bIs1Visible = true;
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter's EventBus registration is ended together with the fragment.
        m_adapter.unregistEventbus();
    }

    private void DeleteFavourite(final String szTechnologyID) {
        ITechnologyResource iTechnologyResources = UtilHttpRequest.getITechnologyResources();
        Call<Object> call =
                iTechnologyResources.DeleteFavoriteTechnology(szTechnologyID, MyApplication.m_szSessionId);
        TechnologyViewModel.DeleteFavorite((BaseActivity) getActivity(), call, new ResultStringCallBack() {
            @Override
            public void onSuccess(Map<String, String> map) {
                // On success, rows with the returned ID are removed, and the offset drops by one
                // per removal without going below zero. Example: after loading 10 rows the offset
                // is 10, and deleting 2 leaves 8, so the next load asks from row 8 of the
                // shortened server list.
                for (int i = 0; i < m_lists.size(); i++) {
                    if (szTechnologyID.equals(m_lists.get(i).m_szTechnologyID)) {
                        m_lists.remove(i);
                        if (m_nStartRow > 0) {
                            m_nStartRow--;
                        }
                        // Each successful removal also leaves delete mode, so a multi-delete
                        // closes the bar as soon as the first reply arrives.
                        m_layoutDel.setVisibility(View.GONE);
                        m_showDel.m_bIs1Visible = false;
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }

            // A failed delete is ignored: the row stays, its selection flag is kept and the offset
            // is unchanged.
            @Override
            public void onFailure(String errorMessage) {
            }
        });

    }

}
