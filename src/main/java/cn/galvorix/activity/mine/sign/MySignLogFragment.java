/*
 * Shows the session's sign records as a paged pull-to-refresh list. loadData and pull-to-refresh
 * reset the start row to 0 and fetch the first page. Pulling to load more fetches from the current
 * start row, and each successful reply appends its rows and advances the start row by the number
 * received. Tapping a row opens its location map, tapping an image (listener type 0) opens it full
 * screen, and an EventBus event of type 1 with message success reloads from the first page.
 */
package cn.galvorix.activity.mine.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.galvorix.MyApplication;
import cn.galvorix.R;
import cn.galvorix.adapter.MySignAdapter;
import cn.galvorix.common.base.BaseActivity;
import cn.galvorix.common.base.BaseFragment;
import cn.galvorix.common.http.UtilHttpRequest;
import cn.galvorix.interfaces.ICustomListener;
import cn.galvorix.interfaces.ISignResource;
import cn.galvorix.listener.ResultArrayCallBackNew;
import cn.galvorix.model.EventBaseModel;
import cn.galvorix.model.SignModel;
import cn.galvorix.utils.Cmd;
import cn.galvorix.view.pulltorefreshlv.PullRefreshListView;
import cn.galvorix.viewModel.UtilModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;

public class MySignLogFragment extends BaseFragment {
    private PullRefreshListView m_listview;
    /**
     * Backing list shared with the adapter; it is cleared only when a reply for start row 0
     * arrives.
     */
    private ArrayList<SignModel> m_lists;
    private MySignAdapter m_adapter;
    /**
     * Offset of the next page, equal to the number of rows loaded so far.
     */
    private int m_nStartRow = 0;
    /**
     * Page size; a reply with fewer rows than this marks the end of the data.
     */
    private int m_nRowCount = 10;
    private Activity m_Context;
    private MyApplication m_application;

    @Override
    protected void initVariables() {
        m_application = (MyApplication) getActivity().getApplication();
        m_Context = getActivity();
        m_lists = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        m_listview = getViewById(R.id.list_view);
        // The listener is passed to the adapter so that image taps in a row come back with that
        // row's position.
        m_adapter = new MySignAdapter(m_Context, m_lists, R.layout.list_item_sign, listener);
        m_listview.setAdapter(m_adapter);
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SignModel model = m_lists.get(position);
                Intent intent = new Intent(getActivity(), SignLocationMapActivity.class);
                Bundle bundle = new Bundle();
                // The record is passed as a parcelable under the key signmodel.
                bundle.putParcelable("signmodel",model);
                intent.putExtras(bundle);
                jumpActivity(intent);
            }
        });
        m_listview.setOnPullListener(new PullRefreshListView.OnPullListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoad() {
                FetchList();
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

    /**
     * Resets paging only. Old rows stay visible until the first-page reply clears them.
     */
    private void refreshList() {
        m_nStartRow = 0;
        FetchList();
    }

    /**
     * Type 0 opens the tapped row's image full screen; other types are ignored.
     */
    public ICustomListener listener = new ICustomListener() {

        @Override
        public void onCustomListener(int nType, Object object, int position) {
            switch (nType) {
                case 0:
                    Intent intent = new Intent(getActivity(),SignBigImageViewActivity.class);
                    intent.putExtra("image",m_lists.get(position).m_szImage);
                    jumpActivity(intent);
                    break;

                default:
                    break;
            }

        }
    };

    private void FetchList() {

        ISignResource iGroupResource = UtilHttpRequest.getISignResource();
        // Arguments are the session id, start row, page size and a fixed 0.
        Call<List<SignModel>> call = iGroupResource.FetchMySignList(m_application.m_szSessionId,
                m_nStartRow, m_nRowCount, 0);
        // This cast requires the host activity to be a BaseActivity.
        UtilModel.FetchList((BaseActivity) getActivity(), call, new ResultArrayCallBackNew() {

            @Override
            public void onSuccess(ArrayList jsonArray) {
                // 转换List
                List<SignModel> list = jsonArray;
                RefreshComplete();
                if (m_nStartRow == 0) {
                    m_lists.clear();
                }

                // Example: a first page of 10 rows sets more-data to true and the start row to 10;
                // a next page of 4 rows sets it to false and the start row to 14.
                if (list.size() >= m_nRowCount) {
                    m_listview.setHasMoreData(true);
                } else {
                    m_listview.setHasMoreData(false);
                }
                m_lists.addAll(list);
                m_nStartRow = m_nStartRow + list.size();

                m_adapter.notifyDataSetChanged();
                updateSuccessView();
            }

            @Override
            public void onFailure(String errorString) {
                updateSuccessView();
                RefreshComplete();
                // An empty-result code on the first page clears the list; on a later page the rows
                // already loaded stay.
                if (errorString != null
                        && errorString.equals(String.valueOf(Cmd.HttpResultEmpty))) {
                    if (m_nStartRow == 0) {
                        m_lists.clear();
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more indicators, since the reply may answer either one.
     */
    private void RefreshComplete() {
        m_listview.setRefreshing(false);
        m_listview.onRefreshComplete();
        m_listview.onLoadComplete();
    }

    @Subscribe
    public void onEventMainThread(EventBaseModel event) {
        // Reloads from the first page when a type 1 event with message success is posted.
        if (event.getType() == 1 & event.getMsg().equals("success")){
            refreshList();
        }
    }

}
